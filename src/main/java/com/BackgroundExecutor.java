package com;

/** Stand-in until issue 5. */
public final class BackgroundExecutor {
    public static void execute(Task task) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void clear(String id) {
        throw new UnsupportedOperationException("issue 5");
    }

    public abstract static class Task {
        public Task(String id, String serial) {
        }

        public abstract void execute();
    }
}
