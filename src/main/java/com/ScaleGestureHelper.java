/*
 * Tracks two pointers across a pair of motion events and derives how the distance and midpoint
 * between them changed. updateFromEvent reads prevEvent, pointerId1 and pointerId2, which must
 * already be set, then copies the incoming event into currEvent. From the two events it stores the
 * previous and current spans, the focus midpoint, the elapsed time and the summed pressures. If
 * either pointer is missing from either event, it sets the invalid flag. reset recycles both held
 * events and clears the ids and the flag, so neither event may be used after it.
 */
package com;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dream.videopename.TextTouch.Vector2D;

public final class ScaleGestureHelper {
    final ScaleListener listener;
    /**
     * Vector from the first tracked pointer to the second in the current event; it is zeroed at
     * the start of every update, so an invalid stream leaves it at (0,0).
     */
    Vector2D currSpanVector = new Vector2D();
    float focusX;
    float focusY;
    float prevSpanX;
    float prevSpanY;
    float currPressure;
    float prevPressure;

    float spanX;
    float spanY;
    long timeDelta;
    /**
     * Set when a tracked id is missing from either event, and cleared only by reset.
     */
    boolean invalid;
    private MotionEvent currEvent;
    MotionEvent prevEvent;
    float prevSpanSum;
    boolean inProgress;
    float prevAngle;
    float prevSpan;
    int pointerId1;
    int pointerId2;

    public ScaleGestureHelper(ScaleListener scaleListener) {
        listener = scaleListener;
    }

    public interface ScaleListener {
        boolean onScaleBegin(View view, ScaleGestureHelper scaleGestureHelper);

        boolean onScale(ScaleGestureHelper scaleGestureHelper);
    }

    /**
     * Default listener whose onScale always returns true and whose onScaleBegin always returns
     * false.
     */
    public static class SimpleScaleListener implements ScaleListener {

        public boolean onScale(ScaleGestureHelper scaleGestureHelper) {
            return true;
        }

        public boolean onScaleBegin(View view, ScaleGestureHelper scaleGestureHelper) {
            return false;
        }
    }

    // Returns the index of a pointer other than the given pointer id and index, or -1
    static int findThirdPointerIndex(MotionEvent event, int pointerId, int pointerIndex) {
        int pointerCount = event.getPointerCount();
        // If the id is absent, findPointerIndex gives -1 and only the index is excluded.
        int idIndex = event.findPointerIndex(pointerId);
        // Example: with three pointers, where pointerId maps to index 0 and pointerIndex is 1, the
        // loop skips 0 and 1 and returns 2.
        int i = 0;
        while (i < pointerCount) {
            if (i != pointerIndex && i != idIndex) {
                return i;
            }
            i++;
        }
        return -1;
    }

    final void reset() {
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        // An id of -1 makes any later findPointerIndex lookup fail until real ids are assigned.
        pointerId1 = -1;
        pointerId2 = -1;
        invalid = false;
    }

    final void updateFromEvent(MotionEvent motionEvent) {
        // Recycles the previous copy first, because obtain hands out a new pooled event that this
        // helper then owns.
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        currEvent = MotionEvent.obtain(motionEvent);
        // -1 marks these values as not yet computed for the current event.
        prevSpan = -1.0f;
        prevSpanSum = -1.0f;
        prevAngle = -1.0f;
        currSpanVector.set(0.0f, 0.0f);
        int id1 = prevEvent.findPointerIndex(pointerId1);
        int id2 = prevEvent.findPointerIndex(pointerId2);
        int id3 = motionEvent.findPointerIndex(pointerId1);
        int id4 = motionEvent.findPointerIndex(pointerId2);
        // On failure the spans, focus and pressures keep their values from the last valid update.
        if (id1 < 0 || id2 < 0 || id3 < 0 || id4 < 0) {
            invalid = true;
            Log.e("ScaleGestureDetector", "Invalid MotionEvent stream detected.", new Throwable());
            return;
        }
        float x0 = prevEvent.getX(id1);
        float y0 = prevEvent.getY(id1);
        float x1 = prevEvent.getX(id2);
        float y1 = prevEvent.getY(id2);
        float x2 = motionEvent.getX(id3);
        float y2 = motionEvent.getY(id3);
        float dx = motionEvent.getX(id4) - x2;
        float dy = motionEvent.getY(id4) - y2;
        currSpanVector.set(dx, dy);
        this.prevSpanX = x1 - x0;
        prevSpanY = y1 - y0;
        spanX = dx;
        spanY = dy;
        // Focus is the midpoint of the current pointers; for example, pointers at (100,200) and
        // (300,260) give span (200,60) and focus (200,230).
        focusX = (dx * 0.5f) + x2;
        focusY = (0.5f * dy) + y2;
        timeDelta = motionEvent.getEventTime() - prevEvent.getEventTime();
        currPressure = motionEvent.getPressure(id3) + motionEvent.getPressure(id4);
        prevPressure = prevEvent.getPressure(id1) + prevEvent.getPressure(id2);
    }
}
