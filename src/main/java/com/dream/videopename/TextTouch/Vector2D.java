package com.dream.videopename.TextTouch;

import android.graphics.PointF;

/**
 * A two-dimensional vector.
 */
public final class Vector2D extends PointF {
}
