package com;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Stand-in until issue 6. */
public class EffectTextView extends TextView {
    public int gradientTopColor;
    public int gradientCenterColor;
    public int gradientBottomColor;
    public Object outerShadow;
    public Object innerShadow;
    public float strokeWidth;
    public ColorStrokeStyle strokeStyle;

    public EffectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOuterShadow(float dx, float dy, int color) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void setInnerShadow(float dx, float dy, int color) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void setStroke(float width, int color) {
        throw new UnsupportedOperationException("issue 6");
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public static class ColorStrokeStyle {
        public ColorStrokeStyle(int color) {
        }
    }
}
