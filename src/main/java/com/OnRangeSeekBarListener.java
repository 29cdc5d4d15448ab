/*
 * Three callbacks for one drag: grabbed, moved with a thumb index and percent, released.
 */
package com;

/**
 * Told by RangeSeekBarView when a thumb is grabbed, moved to a percent, and let go.
 */
public interface OnRangeSeekBarListener {
    void onSeek(int index, float percent);

    void onSeekStart();

    void onSeekStop();
}
