package com.dream.videopename.VideoTrim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.OnRangeSeekBarListener;
import com.Thumb;

import java.util.ArrayList;
import java.util.List;

/** Stand-in until issue 5. */
public class RangeSeekBarView extends View {
    public List<OnRangeSeekBarListener> listeners;
    public List<Thumb> thumbs = new ArrayList<>();
    public float rangeWidth;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbs.add(new Thumb());
        thumbs.add(new Thumb());
    }

    public void setThumbValue(int index, float value) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void setLock(boolean lock) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void setCutoutMode(boolean cutoutMode) {
    }

    public List<Thumb> getThumbs() {
        return thumbs;
    }

    public void notifySeekStop() {
        throw new UnsupportedOperationException("issue 5");
    }
}
