package com;

import java.io.File;

/** Stand-in until issue 5. */
public final class TrimVideoUtils {
    public static void startTrim(File src, String destDir, int startMs, int endMs, OnTrimVideoListener listener) {
        throw new UnsupportedOperationException("issue 5");
    }
}
