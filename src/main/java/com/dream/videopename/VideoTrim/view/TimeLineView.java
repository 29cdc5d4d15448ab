/*
 * Fills a strip with frames taken at even steps through a video and draws them left to right, one
 * square of the view's height each. setVideo reads the view size on the calling thread, and
 * takeFrames builds the whole array on a background task. The finished array is swapped in at once
 * and redrawn through postInvalidate.
 */
package com.dream.videopename.VideoTrim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.BackgroundExecutor;

import java.io.IOException;

/**
 * Strip of frames taken evenly over a video, one square of the view's height each.
 */
public class TimeLineView extends View {
    private static final String TAG = TimeLineView.class.getSimpleName();
    /**
     * Volatile and replaced whole, never edited in place, so the UI thread sees either the old
     * strip or the new one complete.
     */
    private volatile Bitmap[] frames = new Bitmap[0];

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the frames off the UI thread, then redraws. Call it once the view is laid out.
     */
    public void setVideo(final Uri uri) {
        final int width = getWidth();
        final int height = getHeight();
        // A height of zero means the view is not laid out yet; nothing is scheduled and nothing
        // retries later.
        if (height <= 0) {
            return;
        }
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", "") {
            @Override
            public void execute() {
                try {
                    // The frame count is width over height rounded up, so the last square may run
                    // past the edge: 1000 by 120 gives 9.
                    frames = takeFrames(uri, (width + height - 1) / height, height);
                    postInvalidate();
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "No frames from " + uri, e);
                }
            }
        });
    }

    private Bitmap[] takeFrames(Uri uri, int count, int size) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            // The duration metadata is in milliseconds, while getFrameAtTime takes microseconds.
            long durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            Bitmap[] strip = new Bitmap[count];
            for (int i = 0; i < count; i++) {
                // Frame i is taken at i/count of the duration, so the first comes from 0 and the
                // last from one step before the end. A null frame leaves a gap.
                Bitmap frame = retriever.getFrameAtTime(durationUs * i / count, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame != null) {
                    strip[i] = ThumbnailUtils.extractThumbnail(frame, size, size);
                }
            }
            return strip;
        } finally {
            retriever.release();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The volatile field is read once, so the whole loop uses a single array.
        Bitmap[] strip = frames;
        for (int i = 0; i < strip.length; i++) {
            if (strip[i] != null) {
                canvas.drawBitmap(strip[i], i * getHeight(), 0, null);
            }
        }
    }
}
