package com.dream.videopename.StickerView;

import android.content.Context;
import android.util.AttributeSet;

import com.EffectTextView;

/** Stand-in until issue 6. */
public class AutoResizeTextView extends EffectTextView {
    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSizeCache(boolean enable) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void adjustTextSize() {
        throw new UnsupportedOperationException("issue 6");
    }
}
