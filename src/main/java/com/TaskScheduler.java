package com;

/** Stand-in until issue 5. */
public final class TaskScheduler {
    public static void clear(String id) {
        throw new UnsupportedOperationException("issue 5");
    }
}
