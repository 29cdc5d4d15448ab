/*
 * Robolectric tests for the trim screen and its time line. start() registers a 20 s duration for a
 * path with the shadow MediaPlayer and MediaMetadataRetriever and opens the trimmer still loading.
 * open() then fires the player's prepared listener by hand. For real cuts, video() builds an
 * actual MP4 with ffmpeg, done() taps Done and polls for the watermark screen's intent, and the
 * trimmed file is read with mp4parser to check its length and sync samples. Drags go straight to
 * RangeSeekBarView as a down, two moves and an up.
 */
package com.dream.videopename.VideoTrim;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.SyncSampleBox;
import com.dream.videopename.R;
import com.dream.videopename.Ui.VideoTrimActivity;
import com.dream.videopename.Ui.WatermarkVideoActivity;
import com.dream.videopename.VideoTrim.view.RangeSeekBarView;
import com.googlecode.mp4parser.util.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimFrameTest {

    /** Opens the trimmer on a 20 s video that the shadow decoder knows, still loading. */
    private static VideoTrimActivity start(String path, boolean cutout) {
        Context context = RuntimeEnvironment.getApplication();
        DataSource source = DataSource.toDataSource(context, Uri.parse(path));
        // MediaInfo(20000, 0) gives a 20000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(20000, 0));
        // The retriever reports duration as milliseconds in a string, as on a device.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        Intent intent = new Intent(context, VideoTrimActivity.class)
                .putExtra("EXTRA_VIDEO_PATH", path).putExtra("EXTRA_TRIMMER_CUTOUT", cutout);
        VideoTrimActivity activity = Robolectric.buildActivity(VideoTrimActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** The same, prepared. */
    private static VideoTrimActivity open(String path, boolean cutout) {
        VideoTrimActivity activity = start(path, cutout);
        // Lets delayed posts run before preparation is completed by hand on the next line.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        VideoTrimFrame frame = activity.findViewById(R.id.timeLine);
        // Fires the prepared callback as if the player had finished loading, so setup that needs
        // the duration runs.
        shadowOf(frame.mediaPlayer).invokePreparedListener();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** A real 20 s MP4 with a sync sample every 2 s. */
    private static String video() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.mp4");
        // At 10 fps, -g 20 puts a keyframe every 20 frames, every 2 s: sync samples at 0, 2, ...
        // 18 s.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "testsrc=duration=20:size=160x120:rate=10", "-g", "20", "-pix_fmt", "yuv420p",
                video.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        return video.getPath();
    }

    /** Taps Done and waits for the watermark screen; the trimmed file's path. */
    private static String done(VideoTrimActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.done);
        Intent next = null;
        // Polls up to 500 times at 20 ms, about 10 s. If no intent arrives, next stays null and
        // the following line fails the test.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(WatermarkVideoActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("EXTRA_VIDEO_PATH");
    }

    private static double seconds(IsoFile iso) {
        MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
        // Duration in timescale units over the timescale gives seconds, e.g. 70000 / 10000 = 7.0.
        return (double) header.getDuration() / header.getTimescale();
    }

    private static void assertRange(VideoTrimActivity activity, String start, String end) {
        assertEquals(start, ((TextView) activity.findViewById(R.id.textTimeTrimStart)).getText().toString());
        assertEquals(end, ((TextView) activity.findViewById(R.id.textTimeTrimEnd)).getText().toString());
    }

    private static void drag(RangeSeekBarView bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 20, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void presetAndDragPickSixSecondsThatDoneCutsFromASyncSample() throws Exception {
        VideoTrimActivity activity = open(video(), false);
        RangeSeekBarView bar = activity.findViewById(R.id.timeLineBar);
        activity.findViewById(R.id.trim6sButton).performClick();
        // Thumb values are percent of the duration: 6 s of 20 s is 30.
        assertEquals(0f, bar.thumbs.get(0).value, 0);
        assertEquals(30f, bar.thumbs.get(1).value, 0);
        assertRange(activity, "00:00.00", "00:06.00");

        // the locked bar moves both thumbs: start to 25 %, the end 6 s after it
        int thumb = bar.thumbs.get(0).width;
        // From the start thumb's centre, by a quarter of the track (bar width less two thumbs): 25
        // % of 20 s is 5 s.
        drag(bar, thumb / 2f, thumb / 2f + (bar.getWidth() - 2 * thumb) / 4f);
        assertRange(activity, "00:05.00", "00:11.00");

        try (IsoFile iso = new IsoFile(done(activity))) {
            double seconds = seconds(iso);
            // 5 s falls back to the sync sample at 4 s (one every 2 s)
            assertTrue("duration " + seconds, seconds >= 6 && seconds <= 8);
            SyncSampleBox sync = Path.getPath(iso, "moov/trak/mdia/minf/stbl/stss");
            // The output's first sample must be a sync sample.
            assertEquals(1, sync.getSampleNumber()[0]);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneOnTheWholeRangeHandsOnTheSource() {
        VideoTrimActivity activity = open("/sdcard/whole.mp4", false);
        // With the whole range kept the source path is passed on at once, so no polling is needed.
        shadowOf(activity).clickMenuItem(R.id.done);
        assertEquals("/sdcard/whole.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("EXTRA_VIDEO_PATH"));
    }

    @Test
    public void cutoutModeStartsAtTheMiddleHalfItsEndThumbDragsAloneAndDoneKeepsWhatLiesOutside() throws Exception {
        VideoTrimActivity activity = open(video(), true);
        // Cutout mode starts on the middle half: 25 % to 75 % of 20 s.
        assertRange(activity, "00:05.00", "00:15.00");
        RangeSeekBarView bar = activity.findViewById(R.id.timeLineBar);
        int thumb = bar.thumbs.get(0).width;
        float span = bar.getWidth() - 2 * thumb;
        // The end thumb's centre lies at 1.5 thumbs plus span times its fraction, so this drags it
        // from 75 % to 50 %, 10 s.
        drag(bar, thumb * 1.5f + span * 0.75f, thumb * 1.5f + span / 2);
        assertRange(activity, "00:05.00", "00:10.00");
        // 0 to 5 s, then 10 s (a sync sample) to the end
        try (IsoFile iso = new IsoFile(done(activity))) {
            // 0 to 5 s plus 10 s to 20 s is 15 s.
            assertEquals(15, seconds(iso), 0.2);
        }
    }

    @Test
    public void aThumbDraggedWhileTheVideoLoadsOrPastTheMinimumLengthStaysWithTheRange() {
        VideoTrimActivity activity = start("/sdcard/min.mp4", false);
        RangeSeekBarView bar = activity.findViewById(R.id.timeLineBar);
        int thumb = bar.thumbs.get(0).width;
        float span = bar.getWidth() - 2 * thumb;
        // before the video loads: no player and no duration yet
        drag(bar, thumb / 2f, thumb / 2f + span / 4);
        activity = open("/sdcard/min.mp4", false);
        bar = activity.findViewById(R.id.timeLineBar);
        ((VideoTrimFrame) activity.findViewById(R.id.timeLine)).setMinDuration(2);
        // the end thumb onto the start one: held 2 s after it, on the bar too
        drag(bar, thumb * 1.5f + span, thumb * 1.5f);
        assertRange(activity, "00:00.00", "00:02.00");
        assertEquals(10f, bar.thumbs.get(1).value, 0);
    }

    @Test
    public void upCancelsAndClosesTheScreen() {
        VideoTrimActivity activity = open("/sdcard/up.mp4", false);
        // Up finishes the screen without starting the watermark screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
