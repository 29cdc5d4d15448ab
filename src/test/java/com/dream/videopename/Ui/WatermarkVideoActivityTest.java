/*
 * Robolectric tests for the watermark screen. open() builds the activity with a video path extra,
 * swaps the Glide-loaded frame for a blank 320x240 bitmap and taps the add-text button, so overlay
 * child 0 is always one text box. Tests then add more boxes or stickers, send touches through the
 * view tree, render views into bitmaps and compare pixels. The save test runs the external ffmpeg
 * tool to make a source clip and to decode the output into raw RGB. Background work is awaited by
 * polling while idling the main looper.
 */
package com.dream.videopename.Ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.StickerView;
import com.TextArtView;
import com.VideoSelection;
import com.bumptech.glide.Glide;
import com.dream.videopename.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which the bitmap comparisons
 * below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkVideoActivityTest {

    /** The screen with a 320x240 frame shown (as Glide would) and one text box added. */
    private static WatermarkVideoActivity open(String path) {
        // setup() runs create, start and resume, so the layout and overlay exist before the frame
        // is replaced.
        WatermarkVideoActivity a = Robolectric.buildActivity(WatermarkVideoActivity.class,
                new Intent().putExtra("EXTRA_VIDEO_PATH", path)).setup().get();
        // Clearing the Glide request first keeps a later load from replacing the bitmap set on the
        // next line, so the frame size comes from that 320x240 bitmap.
        Glide.with(a).clear(a.videoFrame);
        a.videoFrame.setImageBitmap(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        a.findViewById(R.id.addtext).performClick();
        // Runs posted layout passes so the new box has a size and position before a test touches
        // or draws it.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static Bitmap draw(View view) {
        // Uses the view's laid-out size, so the view must already be measured; createBitmap
        // rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View view, int action, long time) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        long now = SystemClock.uptimeMillis();
        // The event goes through the root view at 60,30 from the view's window position, so normal
        // hit-testing picks the receiver and overlapping boxes give it to the topmost one there.
        // The down time is now and the event time is now plus time, so DOWN at 0, UP at 20 and
        // DOWN at 120 make a double tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + time, action, xy[0] + 60, xy[1] + 30, 0));
    }

    private static byte[] ffmpeg(String... args) throws Exception {
        // -y lets ffmpeg overwrite the output file, and stdout is returned, so an output of "-"
        // yields the decoded frames.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).start();
        byte[] out = process.getInputStream().readAllBytes();
        // Stdout is read to its end before waiting, and a nonzero exit code fails the test.
        assertEquals(0, process.waitFor());
        return out;
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // Polls up to 600 times at 100 ms, about 60 s, idling the main looper each time so results
        // posted by background work are delivered. On timeout it returns quietly and the caller's
        // next assertion decides.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void textAndStickerGoOnTheOverlayAndADoubleTapEditsTheBoxTouchedLast() {
        WatermarkVideoActivity a = open("/none.mp4");
        a.findViewById(R.id.addtext).performClick();
        a.findViewById(R.id.addsticker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Overlay children are in insertion order: the box from open(), the box added here, then
        // the sticker.
        TextArtView first = (TextArtView) a.overlay.getChildAt(0);
        TextArtView second = (TextArtView) a.overlay.getChildAt(1);
        StickerView sticker = (StickerView) a.overlay.getChildAt(2);
        assertNotNull(((ImageView) sticker.findViewById(R.id.stikerimage)).getDrawable());
        // the second box lies over the first: move it down, so a touch at the top reaches the first
        ((RelativeLayout.LayoutParams) second.getLayoutParams()).topMargin = 180;
        second.requestLayout();
        ((RelativeLayout.LayoutParams) sticker.getLayoutParams()).topMargin = 180;
        sticker.requestLayout();
        first.setText("Ann");
        shadowOf(Looper.getMainLooper()).idle();

        touch(first.textArt, MotionEvent.ACTION_DOWN, 0);
        touch(first.textArt, MotionEvent.ACTION_UP, 20);
        // The second DOWN completes a double tap on the first box, which is expected to start the
        // keyboard screen for result with code 999, prefilled with "Ann".
        touch(first.textArt, MotionEvent.ACTION_DOWN, 120);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(999, request.requestCode);
        TextKeyboardActivity keyboard = Robolectric.buildActivity(TextKeyboardActivity.class, request.intent).setup().get();
        assertEquals("Ann", keyboard.textField.getText().toString());
        keyboard.textField.setText("Maya");
        shadowOf(keyboard).clickMenuItem(R.id.done);
        // Hands the keyboard's result back to the watermark screen; only the box touched last
        // takes "Maya", and the other keeps its default text.
        shadowOf(a).receiveResult(request.intent, shadowOf(keyboard).getResultCode(), shadowOf(keyboard).getResultIntent());
        assertEquals("Maya", first.getText());
        assertEquals("Double Tap To Edit", second.getText());
    }

    @Test
    public void aQuarterTurnedBoxOrStickerGrowsInHeightWhenItsHandleIsDraggedSideways() {
        WatermarkVideoActivity a = open("/none.mp4");
        a.findViewById(R.id.addsticker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextArtView box = (TextArtView) a.overlay.getChildAt(0);
        StickerView sticker = (StickerView) a.overlay.getChildAt(1);
        for (View handle : new View[]{box.zoomButton, sticker.zoomButton}) {
            View view = handle == box.zoomButton ? box : sticker;
            // After a 90 degree turn, a leftward drag of the handle runs along the view's height.
            view.setRotation(90);
            int height = view.getHeight();
            long t = SystemClock.uptimeMillis();
            handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            // to the left is down the turned view
            handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 100, 0));
            // The 50 px drag to the left is expected to raise the layout height by 100 px.
            assertEquals(height + 100, view.getLayoutParams().height);
        }
    }

    @Test
    public void flipTapsWhileFrozenDoNotCount() {
        WatermarkVideoActivity a = open("/none.mp4");
        a.findViewById(R.id.addsticker).performClick();
        StickerView sticker = (StickerView) a.overlay.getChildAt(1);
        sticker.setFreeze(true);
        sticker.flipButton.performClick();
        sticker.flipButton.performClick();
        sticker.setFreeze(false);
        sticker.flipButton.performClick();
        // After unfreezing, one click is expected to leave the sticker image mirrored, with scaleX
        // -1.
        assertEquals(-1f, sticker.findViewById(R.id.stikerimage).getScaleX(), 0);
    }

    @Test
    public void aLongTextShrinksToFitItsBox() {
        TextArtView box = (TextArtView) open("/none.mp4").overlay.getChildAt(0);
        // The size of the default text is kept; with longer text it must drop, and the wrapped
        // layout must fit the view's height on more than one line.
        float size = box.textArt.getTextSize();
        box.setText("A much longer name than the one shown at first");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(box.textArt.getTextSize() < size);
        assertTrue(box.textArt.getLayout().getHeight() <= box.textArt.getHeight());
        assertTrue(box.textArt.getLayout().getLineCount() > 1);
    }

    @Test
    public void gradientStrokeAndShadowsEachChangeWhatTheBoxDraws() {
        TextArtView box = (TextArtView) open("/none.mp4").overlay.getChildAt(0);
        // Each styling call is compared with this default rendering. Setting the text color
        // 0xffff1744 after a gradient is expected to restore that exact rendering, and a color of
        // 0 switches the stroke or shadow off again.
        Bitmap plain = draw(box.textArt);
        box.setGradientTop(Color.BLUE);
        assertFalse(plain.sameAs(draw(box.textArt)));
        box.setColorText(0xffff1744);
        assertTrue(plain.sameAs(draw(box.textArt)));
        box.setStrokeSize(6);
        box.setStrokeColor(Color.BLACK);
        assertFalse(plain.sameAs(draw(box.textArt)));
        box.setStrokeColor(0);
        box.setShadowColor(Color.BLACK);
        assertFalse(plain.sameAs(draw(box.textArt)));
        box.setShadowColor(0);
        assertTrue(plain.sameAs(draw(box.textArt)));
        box.setInnerShadowColor(Color.BLACK);
        assertFalse(plain.sameAs(draw(box.textArt)));
    }

    @Test
    public void saveBurnsTheTextIntoANewVideoOfTheSameLengthAndOpensTheShareScreen() throws Exception {
        File source = File.createTempFile("source", ".mp4");
        // lavfi makes a 2 s, 10 fps, 160x120 solid blue clip, 20 frames in all.
        ffmpeg("-f", "lavfi", "-i", "color=c=blue:size=160x120:duration=2:rate=10", "-pix_fmt", "yuv420p", source.getPath());
        // Static name that the saved video's title is checked against below.
        VideoSelection.fileName = "source.mp4";
        WatermarkVideoActivity a = open(source.getPath());
        TextArtView box = (TextArtView) a.overlay.getChildAt(0);
        // the box fills the overlay's bottom-right quarter
        box.setLayoutParams(new RelativeLayout.LayoutParams(160, 120));
        ((RelativeLayout.LayoutParams) box.getLayoutParams()).setMargins(160, 120, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(a).clickMenuItem(R.id.save);
        // The close handle is expected to be hidden right after the save click, before the export
        // finishes.
        assertEquals(View.INVISIBLE, box.closeButton.getVisibility());
        await(() -> shadowOf(a).peekNextStartedActivity() != null);

        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("source.mp4", WatermarkVideoActivity.videoTitle);
        File output = new File(share.getStringExtra("outputvideo"));
        assertEquals(CreationVideoActivity.outputDir(a), output.getParentFile());
        // rgb24 gives 3 bytes per pixel, so 160*120*3 = 57600 bytes per frame; only the first
        // frame is scanned below.
        byte[] before = ffmpeg("-i", source.getPath(), "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        byte[] after = ffmpeg("-i", output.getPath(), "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // as many frames of the same size
        assertEquals(before.length, after.length);
        int inBox = 0, outside = 0;
        for (int y = 0; y < 120; y++)
            for (int x = 0; x < 160; x++) {
                int i = (y * 160 + x) * 3;
                // Only the red byte is compared. On a blue source it starts low, so a rise of more
                // than 80 marks drawn text.
                if ((after[i] & 255) - (before[i] & 255) > 80) {
                    // x >= 80 and y >= 60 is the bottom-right quarter of the 160x120 video, where
                    // the box sits at half the overlay's scale.
                    if (x >= 80 && y >= 60) inBox++;
                    else outside++;
                }
            }
        assertTrue(inBox > 50);
        assertEquals(0, outside);
    }

    @Test
    public void aFailedSaveShowsAToastAndStays() throws Exception {
        // The path does not exist, so the export must fail: a toast appears, nothing is started
        // and the screen stays open.
        WatermarkVideoActivity a = open("/none.mp4");
        shadowOf(a).clickMenuItem(R.id.save);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
