/*
 * Posts runnables to a main-thread Handler, tagged with an interned id, so all tasks of one id can
 * be dropped together before they run.
 */
package com;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs tasks on the UI thread; the tasks of an id that have not run yet can be cleared.
 */
public final class TaskScheduler {

    private static Handler handler;

    private TaskScheduler() {
    }

    /**
     * Created lazily and only once, under the class lock, on the main looper, whichever thread
     * asks first.
     */
    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void execute(String id, Runnable task) {
        // The interned id is the token that clear(id) matches.
        handler().postAtTime(task, id.intern(), SystemClock.uptimeMillis());
    }

    public static void clear(String id) {
        // Handler matches tokens by identity, which interning makes true for equal ids.
        handler().removeCallbacksAndMessages(id.intern());
    }
}
