/*
 * Fits the text by picking the largest whole-pixel size, up to maxTextSize, at which no word is
 * wider than the view and the wrapped text is no taller. Changes to size, text and text size each
 * call adjustTextSize. That method binary-searches with fits and can store results in sizeCache,
 * keyed by everything the search reads.
 */
package com.dream.videopename.StickerView;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.EffectTextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An EffectTextView whose text shrinks, from the size last set, until every word fits its width and all lines its
 * height.
 */
public class AutoResizeTextView extends EffectTextView {
    /**
     * Set only by the constructor and the overridden setTextSize; adjustTextSize calls super's
     * setter, so shrinking never lowers this ceiling.
     */
    private float maxTextSize;
    private boolean sizeCacheEnabled;
    private final Map<List<Object>, Float> sizeCache = new HashMap<>();

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public void setEnableSizeCache(boolean enable) {
        sizeCacheEnabled = enable;
        sizeCache.clear();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        adjustTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adjustTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        adjustTextSize();
    }

    public void adjustTextSize() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Not laid out yet (this also covers calls from TextView's constructor, before the fields are set).
        if (width <= 0 || height <= 0) return;
        String text = getText().toString();
        List<Object> key = Arrays.<Object>asList(text, width, height, maxTextSize, getTypeface());
        Float size = sizeCacheEnabled ? sizeCache.get(key) : null;
        if (size == null) {
            // Binary search over whole pixels for the largest size that fits.
            int low = 1;
            int high = (int) maxTextSize;
            while (low < high) {
                // Rounding mid up keeps low moving, so the loop ends. Example: ceiling 40, where
                // 23 is the largest size that fits: mid 21 fits, 31 fails, 26 fails, 23 fits, 24
                // fails, giving 23.
                int mid = (low + high + 1) / 2;
                if (fits(text, mid, width, height)) low = mid;
                else high = mid - 1;
            }
            // When even 1 px fails, or the ceiling is below 1, the result is 1.
            size = (float) low;
            if (sizeCacheEnabled) sizeCache.put(key, size);
        }
        if (size != getTextSize()) super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @SuppressWarnings("deprecation")
    private boolean fits(String text, float size, int width, int height) {
        // A copy, so measuring at trial sizes leaves the view's own paint untouched.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        // Each whitespace-separated word must fit on one line, since StaticLayout would otherwise
        // break it mid-word and could still report a height that fits.
        for (String word : text.split("\\s+"))
            if (paint.measureText(word) > width) return false;
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(),
                getLineSpacingExtra(), getIncludeFontPadding()).getHeight() <= height;
    }
}
