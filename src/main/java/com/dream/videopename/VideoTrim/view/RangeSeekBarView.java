/*
 * Turns touch drags into two thumb positions on a horizontal bar and reports them to listeners as
 * percentages. Each thumb keeps a pixel position in 0..span() and a percent value in 0..100, and
 * place and setThumbValue keep the two in step. onSizeChanged rebuilds positions from values
 * whenever the width changes. A drag runs down, move, up: down picks a thumb and snapshots
 * rangeWidth, each move shifts one or both thumbs and calls onSeek, and up or cancel calls
 * onSeekStop.
 */
package com.dream.videopename.VideoTrim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.OnRangeSeekBarListener;
import com.Thumb;
import com.dream.videopename.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-thumb range bar. Thumb 0 sits left of the range's start, thumb 1 right of its end, so the
 * range spans the bar less one thumb width at each side; what is cut away is shaded.
 */
public class RangeSeekBarView extends View {
    public List<OnRangeSeekBarListener> listeners = new ArrayList<>();
    /**
     * Always two entries: index 0 is the start thumb and index 1 the end thumb, and every method
     * reads them by those indexes.
     */
    public List<Thumb> thumbs = new ArrayList<>();
    /**
     * Pixels between the two thumbs; kept while the bar is locked.
     */
    public float rangeWidth;
    private final Paint shadePaint = new Paint();
    /**
     * While set, a drag moves both thumbs by the same dx, whichever thumb was grabbed.
     */
    private boolean locked;
    private boolean cutoutMode;
    /**
     * Thumb caught by the last down event; null outside a drag, so move and up events without a
     * down return false.
     */
    private Thumb grabbed;
    /**
     * X of the previous event, so each move applies only the distance since then.
     */
    private float lastX;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both thumbs share this one bitmap, and its width is the thumb width that span() and
        // onDraw use.
        Bitmap picture = BitmapFactory.decodeResource(getResources(), R.drawable.ic_trim_thumb);
        for (int i = 0; i < 2; i++) {
            Thumb thumb = new Thumb();
            thumb.index = i;
            // The range starts as the whole bar, with thumb 0 at 0 and thumb 1 at 100.
            thumb.value = i * 100f;
            thumb.bitmap = picture;
            thumb.width = picture.getWidth();
            thumbs.add(thumb);
        }
        shadePaint.setColor(0xB0000000);
    }

    /**
     * Pixels a thumb's position runs over, from 0 to 100 percent.
     */
    private float span() {
        // Example: a 500 px view with 20 px thumbs gives 460, so value 50 sits at position 230. It
        // stays zero or negative until the view is wider than two thumbs.
        return getWidth() - 2 * thumbs.get(0).width;
    }

    /**
     * Callers pass positions already clamped to 0..span(), so the derived value stays in 0..100.
     */
    private void place(Thumb thumb, float position) {
        thumb.position = position;
        thumb.value = position * 100f / span();
    }

    /**
     * Unlike a drag, this calls no listener and does not clamp the value.
     */
    public void setThumbValue(int index, float value) {
        Thumb thumb = thumbs.get(index);
        thumb.value = value;
        thumb.position = value * span() / 100f;
        invalidate();
    }

    /**
     * Takes effect on the next move; the locked width is the one snapshotted at the drag's down
     * event.
     */
    public void setLock(boolean lock) {
        locked = lock;
    }

    public void setCutoutMode(boolean cutoutMode) {
        this.cutoutMode = cutoutMode;
        invalidate();
    }

    public List<Thumb> getThumbs() {
        return thumbs;
    }

    public void notifySeekStop() {
        for (OnRangeSeekBarListener listener : listeners) {
            listener.onSeekStop();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (Thumb thumb : thumbs) {
            // Positions follow the stored percentages, so the thumbs keep their relative place
            // when the view is resized.
            thumb.position = thumb.value * span() / 100f;
        }
        rangeWidth = thumbs.get(1).position - thumbs.get(0).position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Thumb start = thumbs.get(0);
        Thumb end = thumbs.get(1);
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A bar no wider than two thumbs has nothing to drag, and place() would divide by
                // this span.
                if (span() <= 0) {
                    return false;
                }
                // the nearer thumb by its centre
                float toStart = Math.abs(x - start.position - start.width / 2f);
                // Thumb 1 is drawn one width right of its position, so its centre lies at position
                // plus 1.5 widths. On a tie the start thumb wins.
                float toEnd = Math.abs(x - end.position - end.width * 1.5f);
                grabbed = toStart <= toEnd ? start : end;
                lastX = x;
                rangeWidth = end.position - start.position;
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onSeekStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (grabbed == null) {
                    return false;
                }
                float dx = x - lastX;
                lastX = x;
                if (locked) {
                    // The start is clamped to 0..span() - rangeWidth, so the end never passes
                    // span(). Example: span 460, rangeWidth 100, start 350 and dx 30 give 360, and
                    // the end lands on 460.
                    float position = Math.max(0, Math.min(span() - rangeWidth, start.position + dx));
                    place(start, position);
                    place(end, position + rangeWidth);
                } else if (grabbed == start) {
                    // The start may reach the end but never cross it, and the end likewise stops
                    // at the start.
                    place(start, Math.max(0, Math.min(end.position, start.position + dx)));
                } else {
                    place(end, Math.max(start.position, Math.min(span(), end.position + dx)));
                }
                for (OnRangeSeekBarListener listener : listeners) {
                    // Reports only the grabbed thumb, even when a locked drag moved both.
                    listener.onSeek(grabbed.index, grabbed.value);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (grabbed == null) {
                    return false;
                }
                grabbed = null;
                notifySeekStop();
                return true;
            default:
                // Other actions, such as a second pointer, are consumed only while a drag is
                // active.
                return grabbed != null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = thumbs.get(0).width;
        // The thumb-0 width is added to both edges because the range begins after thumb 0's
        // bitmap. Example: positions 0 and 460 with 20 px thumbs give 20 and 480.
        float rangeStart = thumbs.get(0).position + w;
        float rangeEnd = thumbs.get(1).position + w;
        if (cutoutMode) {
            canvas.drawRect(rangeStart, 0, rangeEnd, getHeight(), shadePaint);
        } else {
            // The shading stops one thumb width from each side, so the outer thumb slots stay
            // unshaded.
            canvas.drawRect(w, 0, rangeStart, getHeight(), shadePaint);
            canvas.drawRect(rangeEnd, 0, getWidth() - w, getHeight(), shadePaint);
        }
        for (Thumb thumb : thumbs) {
            // The offset puts thumb 1 past the range's end, so at value 100 its bitmap ends at the
            // view's right edge.
            canvas.drawBitmap(thumb.bitmap, thumb.position + thumb.index * w, 0, null);
        }
    }
}
