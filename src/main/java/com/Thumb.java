/*
 * Public mutable fields and no methods; users read and write them directly.
 */
package com;

import android.graphics.Bitmap;

/**
 * One thumb of the range bar.
 */
public final class Thumb {
    public int index;
    public float value;
    public float position;
    public int width;
    public Bitmap bitmap;
}
