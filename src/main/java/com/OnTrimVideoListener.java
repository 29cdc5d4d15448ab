/*
 * TrimVideoUtils.startTrim calls only onTrimResult, on the UI thread, with the new file's path.
 */
package com;

/**
 * Told by VideoTrimFrame when trimming starts, ends with the result's path, or is cancelled.
 */
public interface OnTrimVideoListener {
    void onTrimStarted();

    void onTrimResult(String path);

    void onTrimCancelled();
}
