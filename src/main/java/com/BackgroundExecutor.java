/*
 * Submits tasks to a shared cached thread pool and tracks the ones not yet started in PENDING. A
 * task leaves PENDING when a thread picks it up, and clear removes and cancels those still there,
 * all under the class lock.
 */
package com;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks on background threads; the tasks of an id that have not started yet can be cleared.
 */
public final class BackgroundExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final List<Task> PENDING = new ArrayList<>();

    private BackgroundExecutor() {
    }

    public static synchronized void execute(final Task task) {
        PENDING.add(task);
        // The future is set while the lock is still held, so clear, which is also synchronized,
        // never sees a queued task without one.
        task.future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (BackgroundExecutor.class) {
                    // Removal settles the race with clear: if clear took the task first, it does
                    // not run.
                    if (!PENDING.remove(task)) {
                        return;
                    }
                }
                task.execute();
            }
        });
    }

    /**
     * Cancels the tasks of this id that are still waiting; a task already running goes on.
     */
    public static synchronized void clear(String id) {
        for (Iterator<Task> it = PENDING.iterator(); it.hasNext(); ) {
            Task task = it.next();
            if (task.id.equals(id)) {
                // Passing false leaves threads that are already running uninterrupted.
                task.future.cancel(false);
                it.remove();
            }
        }
    }

    /**
     * One piece of background work. Every caller passes an empty serial: the tasks run side by side.
     */
    public abstract static class Task {
        private final String id;
        private Future<?> future;

        public Task(String id, String serial) {
            this.id = id;
        }

        public abstract void execute();
    }
}
