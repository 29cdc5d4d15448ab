/*
 * Checks how ScaleGestureHelper.updateFromEvent measures two tracked pointers against a previous
 * event. event() builds synthetic ACTION_MOVE events with chosen pointer ids and points.
 * tracking() sets a helper's fields directly so it follows ids 0 and 1 from a given prevEvent,
 * without going through the start of a gesture.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScaleGestureHelperTest {

    /**
     * Each pointer gets pressure 0.5, so two pointers add up to the 1 the first test expects as
     * currPressure. Points are given as {x, y}.
     */
    private static MotionEvent event(long time, int[] ids, float[][] points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 0.5f;
        }
        return MotionEvent.obtain(0, time, MotionEvent.ACTION_MOVE, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * The fields are set after reset, so the helper starts from exactly this previous event and
     * pointer pair.
     */
    private static ScaleGestureHelper tracking(MotionEvent previous) {
        ScaleGestureHelper helper = new ScaleGestureHelper(new ScaleGestureHelper.SimpleScaleListener());
        helper.reset();
        helper.pointerId1 = 0;
        helper.pointerId2 = 1;
        helper.prevEvent = previous;
        return helper;
    }

    @Test
    public void spanFocusPressureAndTimeOfTwoPointers() {
        ScaleGestureHelper helper = tracking(event(100, new int[]{0, 1}, new float[][]{{0, 0}, {50, 100}}));
        // Worked numbers: the spans are 300 - 100 and 400 - 200, the focus is the midpoint (200,
        // 300), the previous spans come from (0,0) and (50,100), and timeDelta is 140 - 100.
        helper.updateFromEvent(event(140, new int[]{0, 1}, new float[][]{{100, 200}, {300, 400}}));

        assertFalse(helper.invalid);
        assertEquals(200f, helper.spanX, 0f);
        assertEquals(200f, helper.spanY, 0f);
        assertEquals(200f, helper.focusX, 0f);
        assertEquals(300f, helper.focusY, 0f);
        assertEquals(50f, helper.prevSpanX, 0f);
        assertEquals(100f, helper.prevSpanY, 0f);
        assertEquals(200f, helper.currSpanVector.x, 0f);
        assertEquals(40L, helper.timeDelta);
        assertEquals(1f, helper.currPressure, 1e-6f);
    }

    @Test
    public void streamThatLostATrackedPointerIsInvalid() {
        ScaleGestureHelper helper = tracking(event(100, new int[]{0, 1}, new float[][]{{0, 0}, {50, 100}}));
        // Id 1 is gone and id 2 is new, so the tracked pair cannot be found; the helper must flag
        // the stream invalid and leave the span vector at zero.
        helper.updateFromEvent(event(140, new int[]{0, 2}, new float[][]{{100, 200}, {300, 400}}));

        assertTrue(helper.invalid);
        assertEquals(0f, helper.currSpanVector.x, 0f);
        assertEquals(0f, helper.currSpanVector.y, 0f);
    }
}
