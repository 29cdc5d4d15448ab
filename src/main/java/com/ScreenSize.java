/*
 * Width and height start at zero and stay there until the caller fills them in; only the activity
 * is fixed.
 */
package com;

import android.app.Activity;

/**
 * An activity and the screen size, in pixels, that its caller measures for it.
 */
public final class ScreenSize {
    public final Activity activity;
    public int width;
    public int height;

    public ScreenSize(Activity activity) {
        this.activity = activity;
    }
}
