/*
 * An Android view that plays a video and lets the user pick a time range to keep, or in cutout
 * mode a range to remove, then trims the file in the background. setVideoPath calls loadVideo,
 * which creates a MediaPlayer 500 ms later; its prepared callback reads the duration, sizes the
 * TextureView and sets the default range. Dragging the range bar goes through RangeListener into
 * updateRangeFromPercent, which rewrites startMs and endMs, the millisecond state every other
 * method reads. While playing, FrameHandler polls every 15 ms and ProgressListener moves the
 * position bar, stops at the range end or skips the cut part. trimVideo hands startMs, endMs and
 * cutoutMode to TrimVideoUtils on BackgroundExecutor.
 */
package com.dream.videopename.VideoTrim;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.BackgroundExecutor;
import com.OnK4LVideoListener;
import com.OnRangeSeekBarListener;
import com.OnTrimVideoListener;
import com.OnVideoProgressListener;
import com.TaskScheduler;
import com.TrimCallbacks;
import com.TrimVideoUtils;
import com.dream.videopename.R;
import com.dream.videopename.Ui.VideoTrimActivity;
import com.dream.videopename.VideoTrim.view.RangeSeekBarView;
import com.dream.videopename.VideoTrim.view.TimeLineView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

/**
 * The view implements SurfaceTextureListener itself; onPrepared registers it on the TextureView so
 * the player is rebound to whatever surface the texture currently has.
 */
public class VideoTrimFrame extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final String TAG = VideoTrimFrame.class.getSimpleName();
    /**
     * The one message code for the progress loop; pausing and drag starts remove pending copies of
     * it to stop the loop.
     */
    private static final int MESSAGE_SHOW_PROGRESS = 2;
    private final FrameHandler handler = new FrameHandler(this);
    /**
     * Length of the chosen preset button in seconds; 0 means no preset, which makes
     * applyPresetDuration leave the range alone.
     */
    private float presetDurationSec = 0f;
    /**
     * Smallest allowed gap between startMs and endMs outside cutout mode, in milliseconds;
     * setMinDuration takes seconds and multiplies by 1000.
     */
    private int minDurationMs = 1;
    /**
     * When true, the span between startMs and endMs is dropped rather than kept: playback skips
     * it, selectionLength counts what is left, and the flag is passed on to startTrim.
     */
    private boolean cutoutMode = false;
    /**
     * Video length from the player, 0 until onPrepared runs; several methods divide by it, and
     * callers guard on it being positive.
     */
    private int durationMs = 0;
    private int startMs = 0;
    private int endMs = 0;
    /**
     * Last position asked for through seekTo, or read at the start of a range drag; onSeekStop
     * seeks back to it when it still falls in the playable part.
     */
    private int lastPositionMs = 0;
    protected boolean playing = false;
    public boolean loading = false;
    /**
     * Set after ProgressListener issues the jump over the cut region, so later progress ticks that
     * still report a position inside the region, before the seek lands, do not seek again.
     */
    private boolean waitingForLoop = false;
    /**
     * Listeners fed by notifyProgress; the constructor puts ProgressListener at index 0.
     */
    private List<OnVideoProgressListener> progressListeners;
    private OnTrimVideoListener trimListener;
    private OnK4LVideoListener k4lVideoListener;
    private Button originalButton;
    private Button trim6sButton;
    private Button trim15sButton;
    private Button trim60sButton;
    private LinearLayout shortcutButtonsLayout;
    protected LinearLayout videoContainer;
    private RelativeLayout videoLayout;
    protected TextureView videoTextureView;
    protected MediaPlayer mediaPlayer;
    private ImageView playIcon;
    private TextView startTimeLabel;
    private TextView endTimeLabel;
    private SeekBar trimHandleSeekBar;
    private RangeSeekBarView rangeSeekBar;
    private TimeLineView timeLineView;
    protected String videoPath;
    private TrimCallbacks.OnTrimComplete completeCallback;
    private TrimCallbacks.OnTrimProgress progressCallback;
    private String destinationPath;

    public VideoTrimFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTrimFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with attachToRoot true makes the layout's views children of this frame, so the
        // findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.view_videocuttertime, this, true);
        trimHandleSeekBar = (SeekBar) findViewById(R.id.trimHandlerTop);
        rangeSeekBar = (RangeSeekBarView) findViewById(R.id.timeLineBar);
        videoTextureView = (TextureView) findViewById(R.id.video_loader);
        playIcon = (ImageView) findViewById(R.id.icon_video_play);
        timeLineView = (TimeLineView) findViewById(R.id.timeLineView);
        startTimeLabel = (TextView) findViewById(R.id.textTimeTrimStart);
        endTimeLabel = (TextView) findViewById(R.id.textTimeTrimEnd);
        originalButton = (Button) findViewById(R.id.trimOriginalButton);
        trim6sButton = (Button) findViewById(R.id.trim6sButton);
        trim15sButton = (Button) findViewById(R.id.trim15sButton);
        trim60sButton = (Button) findViewById(R.id.trim60sButton);
        shortcutButtonsLayout = (LinearLayout) findViewById(R.id.shortcutButtonslayout);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        videoContainer = (LinearLayout) findViewById(R.id.videoContainer);
        // cutoutMode is a field read here during construction; setCutoutMode applies the same
        // height change later.
        if (cutoutMode) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) shortcutButtonsLayout.getLayoutParams();
            lp.height = 0;
            shortcutButtonsLayout.setLayoutParams(lp);
        }
        if (rangeSeekBar != null) {
            rangeSeekBar.setCutoutMode(cutoutMode);
        }
        progressListeners = new ArrayList<>();
        progressListeners.add(new VideoTrimFrame.ProgressListener());
        if (videoContainer != null) {
            videoContainer.setClickable(true);
            videoContainer.setOnClickListener(new VideoTrimFrame.VideoLayoutClickListener());
        }
        if (playIcon != null) {
            playIcon.setOnClickListener(new VideoTrimFrame.PlayClickListener());
        }
        trim6sButton.setOnClickListener(new VideoTrimFrame.Trim6sClickListener());
        trim15sButton.setOnClickListener(new VideoTrimFrame.Trim15sClickListener());
        trim60sButton.setOnClickListener(new VideoTrimFrame.Trim60sClickListener());
        if (this.rangeSeekBar != null) {
            // The range bar's public listener list is created here if it is null, so RangeListener
            // can be added however the bar was built.
            if (rangeSeekBar.listeners == null) {
                rangeSeekBar.listeners = new ArrayList<>();
            }
            rangeSeekBar.listeners.add(new RangeListener());
        }
        trimHandleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The position bar runs from 0 to 1000, so progress is a per-mille of the
                    // duration; the long cast keeps durationMs * progress from overflowing int.
                    // Example: duration 40000 ms and progress 250 give 10000 ms.
                    int ms = (int) ((long) durationMs * progress / 1000L);
                    // In cutout mode a drag that lands inside the removed span snaps to its end;
                    // in keep mode the position is clamped into [startMs, endMs], and the bar is
                    // moved to match the clamped value.
                    if (cutoutMode) {
                        if (ms > startMs && ms < endMs) {
                            ms = endMs;
                            setProgressBarPosition(ms);
                        }
                    } else if (ms < startMs) {
                        ms = startMs;
                        setProgressBarPosition(ms);

                    } else if (ms > endMs) {
                        ms = endMs;
                        setProgressBarPosition(ms);
                    }
                    seekTo(ms, null);
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
                // Removing the pending progress message first stops the handler from moving the
                // bar under the user's finger.
                handler.removeMessages(MESSAGE_SHOW_PROGRESS);
                pausePlayback();
                playIcon.setVisibility(VISIBLE);
                // With false, notifyProgress skips ProgressListener and reaches only the listener
                // at index 1, and only when the list holds more than two.
                notifyProgress(false);
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeMessages(MESSAGE_SHOW_PROGRESS);
                pausePlayback();
                playIcon.setVisibility(VISIBLE);
                // The final seek uses the bar's released progress; the progress update waits until
                // the player reports the seek done, and the listener then detaches itself so later
                // seeks do not fire it.
                seekTo((int) ((long) durationMs * seekBar.getProgress() / 1000L), new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public final void onSeekComplete(MediaPlayer mp) {
                        mp.setOnSeekCompleteListener(null);
                        notifyProgress(false);
                    }
                });
            }
        });
        originalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                trim15sButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.black)));
                trim60sButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.black)));
                trim6sButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.black)));
                originalButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.selection)));
                // A preset of 0 makes applyPresetDuration return at once, and unlocking lets the
                // two range thumbs move freely again.
                presetDurationSec = 0f;
                if (rangeSeekBar != null) {
                    rangeSeekBar.setLock(false);
                }
                applyPresetDuration(0);
                // Presets that are not shorter than the video are greyed out and disabled.
                // Example: a 12 s video disables the 15 s and 60 s buttons but keeps 6 s.
                if (durationMs <= 60 * 1000) {
                    disableButton(trim60sButton);
                }
                if (durationMs <= 15 * 1000) {
                    disableButton(trim15sButton);
                }
                if (durationMs <= 6 * 1000) {
                    disableButton(trim6sButton);
                }
            }
        });
        // The range bar's first thumb width sets the side margins so the timeline strip starts
        // where the thumbs do; the top seek bar is inset by that width minus its own thumb's
        // width. Example: thumbs 40 px wide and a 30 px seek thumb give margins of 40 and 10.
        int margin = rangeSeekBar != null ? rangeSeekBar.getThumbs().get(0).width : 0;
        int handleMargin = margin - trimHandleSeekBar.getThumb().getMinimumWidth();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) trimHandleSeekBar.getLayoutParams();
        lp.setMargins(handleMargin, 0, handleMargin, 0);
        trimHandleSeekBar.setLayoutParams(lp);
        RelativeLayout.LayoutParams timeLineLp = (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();
        timeLineLp.setMargins(margin, 0, margin, 0);
        timeLineView.setLayoutParams(timeLineLp);
    }

    /**
     * Formats milliseconds as m:ss with hundredths, adding hours only when there is at least one.
     * Example: 3723450 gives "1:02:03.45" and 65432 gives "01:05.43".
     */
    private static String formatTime(int millis) {
        int s = (millis / 1000) % 60;
        int m = (millis / 1000 / 60) % 60;
        int h = millis / 1000 / 3600;
        int ms = (millis % 1000) / 10;
        Formatter formatter = new Formatter();
        if (h > 0) {
            return formatter.format("%d:%02d:%02d.%02d", h, m, s, ms).toString();
        } else {
            return formatter.format("%02d:%02d.%02d", m, s, ms).toString();
        }
    }

    /**
     * Turns a range thumb's percent (index 0 for start, 1 for end) into milliseconds, clamps it,
     * pushes any clamped value back to the thumb, then refreshes the bar, labels and
     * selectionLength.
     */
    private void updateRangeFromPercent(int index, float value) {
        switch (index) {
            case 0: {
                // Example: durationMs 40000 and value 25 give a start of 10000 ms.
                int newStart = (int) (durationMs * value / 100f);
                float newValue;
                if (cutoutMode) {
                    seekTo(0, null);
                    // In cutout mode the cut may not start in the first 500 ms. Example: 40000 ms
                    // and 1 percent give 400 ms, raised to 500 with the thumb set to 500*100/40000
                    // = 1 percent, as the long division drops the fraction.
                    if (newStart < 500) {
                        newValue = 500 * 100L / durationMs;
                        newStart = 500;
                        if (this.rangeSeekBar != null) {
                            rangeSeekBar.setThumbValue(0, newValue);
                        }
                    }
                } else if (endMs - newStart < minDurationMs) {
                    newValue = (endMs - minDurationMs) * 100L / durationMs;
                    newStart = endMs - minDurationMs;
                    if (this.rangeSeekBar != null) {
                        rangeSeekBar.setThumbValue(0, newValue);
                    }
                }
                startMs = newStart;
                seekTo(startMs, null);
                // Passing the thumb index tells applyPresetDuration which edge the user moved, so
                // it shifts the other edge to keep the preset length.
                applyPresetDuration(0);
                break;
            }
            case 1: {
                int newEnd = (int) (durationMs * value / 100f);
                float newValue;
                if (cutoutMode) {
                    // In cutout mode the cut must stop at least 500 ms before the end of the
                    // video; outside it, the end is held at least minDurationMs after the start.
                    if (durationMs - newEnd < 500) {
                        newValue = (durationMs - 500) * 100L / durationMs;
                        newEnd = durationMs - 500;
                        if (rangeSeekBar != null) {
                            rangeSeekBar.setThumbValue(1, newValue);
                        }
                    }
                } else if (newEnd - startMs < minDurationMs) {
                    newValue = (startMs + minDurationMs) * 100L / durationMs;
                    newEnd = startMs + minDurationMs;
                    if (this.rangeSeekBar != null) {
                        rangeSeekBar.setThumbValue(1, newValue);
                    }
                }
                endMs = newEnd;
                seekTo(endMs, null);
                applyPresetDuration(1);
                break;
            }
            default:
                break;
        }
        if (cutoutMode) {
            setProgressBarPosition(0);
        } else {
            setProgressBarPosition(startMs);
        }
        updateTimeLabels();
        if (cutoutMode) {
            // In cutout mode the length that will remain is the video minus the removed span.
            // Example: 40000 total with a cut of 10000 to 30000 gives 20000.
            selectionLength = durationMs - (endMs - startMs);
        } else {
            selectionLength = endMs - startMs;
        }
    }

    /**
     * lastPositionMs is updated even when there is no player yet, so the requested position is
     * kept for later.
     */
    private void seekTo(int millis, MediaPlayer.OnSeekCompleteListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(millis);
            if (listener != null) {
                // The listener is only attached, not cleared here; each listener passed in removes
                // itself in onSeekComplete.
                mediaPlayer.setOnSeekCompleteListener(listener);
            }
        }
        lastPositionMs = millis;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void disableButton(Button btn) {
        btn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.black)));
        btn.setTextColor(Color.GRAY);
        btn.setEnabled(false);
    }

    /**
     * Forces the range to the preset length, anchored at the start when index is 0 and at the end
     * otherwise, and mirrors the result onto the thumbs as integer percents.
     */
    private void applyPresetDuration(int index) {
        if (presetDurationSec > 0) {
            int presetDurationMs = (int) (presetDurationSec * 1000);
            // A preset not shorter than the video selects all of it.
            if (presetDurationMs >= durationMs) {
                startMs = 0;
                endMs = durationMs;
                if (rangeSeekBar == null) {
                    return;
                }
                rangeSeekBar.setThumbValue(0, startMs * 100 / durationMs);
            } else if (startMs + presetDurationMs <= durationMs) {
                if (index == 0) {
                    endMs = startMs + presetDurationMs;
                    if (rangeSeekBar == null) {
                        return;
                    }
                } else {
                    // Anchoring at the end can push the start below zero; then the window is moved
                    // to 0 .. preset. Example: end 10000 gives start -5000, so the range becomes 0
                    // to 15000 and the end thumb 37 percent.
                    startMs = endMs - presetDurationMs;
                    if (startMs < 0) {
                        startMs = 0;
                        endMs = presetDurationMs;
                        if (rangeSeekBar != null) {
                            rangeSeekBar.setThumbValue(1, endMs * 100 / durationMs);
                        }
                    }
                    if (rangeSeekBar != null) {
                        rangeSeekBar.setThumbValue(0, startMs * 100 / durationMs);
                    }
                    return;
                }
            } else {
                // When the preset would run past the video, the window is pinned to the end.
                // Example: start 30000 becomes 25000 to 40000, thumbs 62 and 100.
                endMs = durationMs;
                startMs = endMs - presetDurationMs;
                if (rangeSeekBar != null) {
                    rangeSeekBar.setThumbValue(0, startMs * 100 / durationMs);
                } else {
                    return;
                }
            }
            rangeSeekBar.setThumbValue(1, endMs * 100 / durationMs);
        }
    }

    /**
     * Sets the range after loading: centred on the middle when the video is at least maxDurationMs
     * long, otherwise the whole video, while cutout mode always starts with a cut from 25 to 75
     * percent.
     */
    private void setDefaultRange() {
        if (durationMs >= maxDurationMs) {
            // Example: a 20000 ms video with a 10000 ms maximum gives 5000 to 15000.
            startMs = durationMs / 2 - maxDurationMs / 2;
            endMs = durationMs / 2 + maxDurationMs / 2;
            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(0, startMs * 100 / durationMs);
                rangeSeekBar.setThumbValue(1, endMs * 100 / durationMs);
            }
        } else if (endMs <= 0) {
            endMs = durationMs;
        }
        if (cutoutMode) {
            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(0, 25f);
                rangeSeekBar.setThumbValue(1, 75f);
            }
            // The percents go through updateRangeFromPercent so the cut gets the same 500 ms
            // clamps as a drag.
            updateRangeFromPercent(0, 25f);
            updateRangeFromPercent(1, 75f);
            setProgressBarPosition(0);
            seekTo(0, null);
        } else {
            setProgressBarPosition(startMs);
            seekTo(startMs, null);
        }
        selectionLength = durationMs;
        if (rangeSeekBar != null) {
            // The bar's rangeWidth is taken from the thumbs' current positions.
            rangeSeekBar.rangeWidth = rangeSeekBar.thumbs.get(1).position - rangeSeekBar.thumbs.get(0).position;
            rangeSeekBar.notifySeekStop();
            rangeSeekBar.notifySeekStop();
        }
    }

    /**
     * Reads the player position and passes it to listeners: every listener on a handler tick,
     * otherwise only the one at index 1 and only when the list holds more than two.
     */
    private void notifyProgress(boolean fromHandler) {
        if (durationMs != 0 && mediaPlayer != null) {
            int position = mediaPlayer.getCurrentPosition();
            if (fromHandler) {
                for (OnVideoProgressListener li : progressListeners) {
                    li.onProgress(position);
                }
            } else if (progressListeners.size() > 2) {
                progressListeners.get(1).onProgress(position);
            }
        }
    }

    /**
     * The output folder is the app cache directory unless one was set before; it is resolved
     * lazily and then kept.
     */
    private String getDestinationPath() {
        if (destinationPath == null) {
            destinationPath = getContext().getCacheDir().getPath() + File.separator;
            Log.d(TAG, "Using default path " + destinationPath);
        }
        return destinationPath;
    }

    /**
     * Pauses only if playback is actually running, but always shows and fades in the play icon and
     * clears the playing flag.
     */
    private void pausePlayback() {
        if (videoTextureView == null) {
            return;
        }
        if (mediaPlayer == null) {
            return;
        }
        Log.i("PlaybackSpeed", "Pause");
        if (isVideoPlaying()) {
            mediaPlayer.pause();
            // Removing the pending tick ends the progress loop until startPlayback sends a new
            // one.
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
        }
        if (playIcon != null) {
            playIcon.setVisibility(VISIBLE);
            Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(500);
            playIcon.startAnimation(fadeInAnimation);
        }
        playing = false;
    }

    private void setProgressBarPosition(int position) {
        if (durationMs > 0) {
            // Converts milliseconds into the bar's 0..1000 scale. Example: 10000 of 40000 ms gives
            // 250.
            final long progressValue = 1000L * position / durationMs;
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    trimHandleSeekBar.setProgress((int) progressValue);
                }
            });

        }
    }

    /**
     * Stops a running player and reports cancellation to the trim listener if one is set; the
     * player is not released.
     */
    public final void stopTrimming() {
        if (isVideoPlaying()) {
            mediaPlayer.stop();
        }
        if (trimListener != null) {
            trimListener.onTrimCancelled();
        }
    }

    /**
     * Length the trim will produce, in milliseconds; trimVideo stretches it to one second when it
     * is shorter.
     */
    private int selectionLength = 0;

    protected final void seekToPosition(int position) {
        seekTo(position, null);
    }

    /**
     * directTrim true attaches the surface and sizes the video as soon as the player is prepared;
     * false waits for the next layout pass so measured sizes are valid.
     */
    public final void loadVideo(final boolean directTrim) {
        if (videoTextureView == null) {
            return;
        }
        if (videoLayout == null) {
            return;
        }
        loading = false;
        // Any previous player is released before the new one is created, so only one player exists
        // at a time.
        releasePlayer();
        playing = false;
        // The player is created 500 ms later on the current thread's Handler; until then
        // mediaPlayer is null and the methods that check it do nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                Uri videoUri = Uri.parse(videoPath);
                mediaPlayer = MediaPlayer.create(getContext(), videoUri);
                if (mediaPlayer != null) {
                    mediaPlayer.setOnPreparedListener(new PreparedListener());
                }
            }

            @SuppressWarnings("deprecation")
            final class PreparedListener implements MediaPlayer.OnPreparedListener {
                @Override
                public final void onPrepared(MediaPlayer player) {
                    // The prepared listener clears itself first so it runs once per load.
                    mediaPlayer.setOnPreparedListener(null);
                    durationMs = mediaPlayer.getDuration();
                    // A new load resets the end to the full length; setDefaultRange then picks the
                    // real starting range.
                    endMs = durationMs;
                    if (directTrim) {
                        SurfaceTexture st = videoTextureView.getSurfaceTexture();
                        if (st != null) {
                            Surface surface = new Surface(st);
                            mediaPlayer.setSurface(surface);
                        }
                        adjustVideoSize();
                        if (timeLineView != null) {
                            timeLineView.setVideo(Uri.parse(videoPath));
                        }
                    } else {
                        // Both layout listeners remove themselves after their first call, so
                        // sizing and thumbnail loading happen once, after the views have been
                        // measured.
                        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new VideoLayoutLayoutListener());
                        videoLayout.requestLayout();
                        if (timeLineView != null) {
                            timeLineView.getViewTreeObserver().addOnGlobalLayoutListener(new TimeLineLayoutListener());
                            timeLineView.requestLayout();
                        }
                    }
                    updateTimeLabels();
                    setDefaultRange();
                    playing = false;
                    // The view registers itself as the texture's listener only if none is set, so
                    // reloads keep the existing registration.
                    if (videoTextureView.getSurfaceTextureListener() == null) {
                        videoTextureView.setSurfaceTextureListener(VideoTrimFrame.this);
                    }
                }

                final class TimeLineLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
                    @SuppressWarnings("deprecation")
                    @Override
                    public final void onGlobalLayout() {
                        timeLineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        timeLineView.setVideo(Uri.parse(videoPath));
                    }
                }

                final class VideoLayoutLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
                    @SuppressWarnings("deprecation")
                    @Override
                    public final void onGlobalLayout() {
                        videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        adjustVideoSize();
                    }
                }
            }

        }, 500L);
    }

    public final boolean isVideoPlaying() {
        // All three must hold: a player exists, this view started it, and the player reports that
        // it is playing.
        return mediaPlayer != null && playing && mediaPlayer.isPlaying();
    }

    public final void trimVideo() {
        // A range that covers the whole video produces no new file; the listener gets the original
        // path back at once.
        if (startMs <= 0 && endMs >= durationMs) {
            if (trimListener != null) {
                trimListener.onTrimResult(videoPath);
            }
            return;
        }
        playIcon.setVisibility(VISIBLE);
        pausePlayback();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getContext(), Uri.parse(videoPath));
        // The file duration is read from metadata separately from durationMs and used only to
        // check room after the end when stretching a short selection.
        long fileDurationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final File file = new File(Uri.parse(videoPath).getPath());
        // stretch selections shorter than one second to one second
        if (selectionLength < 1000) {
            if ((fileDurationMs - endMs) > 1000 - selectionLength) {
                endMs += (1000 - selectionLength);
            } else if (startMs > 1000 - selectionLength) {
                startMs -= (1000 - selectionLength);
            }
        }
        if (trimListener != null) {
            trimListener.onTrimStarted();
        }
        // startMs and endMs are read when the background task runs, not when it is queued.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", "") {
            @Override
            public final void execute() {
                try {
                    TrimVideoUtils.startTrim(file, getDestinationPath(), startMs, endMs, cutoutMode, trimListener);
                } catch (Throwable e) {
                    // Any error from the trim is passed to the thread's default uncaught-exception
                    // handler rather than dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Package-private so code in the same package can refresh the labels after changing the range.
     */
    final void updateTimeLabels() {
        startTimeLabel.setText(formatTime(startMs));
        endTimeLabel.setText(formatTime(endMs));
    }

    @SuppressLint("WrongConstant")
    protected final void startPlayback() {
        Log.i("PlaybackSpeed", "Play");
        if (playIcon != null) {
            playIcon.setVisibility(GONE);
        }
        videoTextureView.setVisibility(VISIBLE);
        videoTextureView.setBackground(null);
        // mediaPlayer is used without a null check, so callers must have a prepared player.
        mediaPlayer.start();
        if (playIcon != null) {
            Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(500);
            playIcon.startAnimation(fadeOutAnimation);
            playIcon.setVisibility(View.INVISIBLE);
        }
        // The first message is sent at once; FrameHandler sends the next one only while
        // isVideoPlaying is true.
        if (trimHandleSeekBar != null) {
            // Starts the progress loop, which keeps itself going while the video plays.
            handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        }
        playing = true;
    }

    /**
     * Stops, detaches the surface and display, resets and releases the player, then nulls the
     * field so all null checks skip it until the next load.
     */
    public final void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.setSurface(null);
            mediaPlayer.setDisplay(null);
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        mediaPlayer = null;
        playing = false;
    }

    /**
     * Scales the TextureView to fit inside the measured video area while keeping the video's
     * aspect ratio.
     */
    protected final void adjustVideoSize() {
        if (videoTextureView == null) {
            return;
        }
        if (mediaPlayer == null) {
            return;
        }
        int videoLayoutWidth = videoLayout.getMeasuredWidth();
        int videoLayoutHeight = videoLayout.getMeasuredHeight();
        float aspectRatio = (float) videoLayoutWidth / (float) videoLayoutHeight;
        LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) videoTextureView.getLayoutParams();
        float videoWidth = mediaPlayer.getVideoWidth();
        float videoHeight = mediaPlayer.getVideoHeight();
        float videoProportion = videoWidth / videoHeight;
        // Example: a 1080x1080 area and a 1920x1080 video give 1080x607; a 720x1280 video gives
        // 607x1080.
        if (videoProportion > aspectRatio) {
            rl.width = videoLayoutWidth;
            rl.height = (int) (videoLayoutWidth / videoProportion);
        } else {
            rl.width = (int) (videoProportion * videoLayoutHeight);
            rl.height = videoLayoutHeight;
        }
        videoTextureView.setLayoutParams(rl);
        videoLayout.requestLayout();
    }

    // TextureView.SurfaceTextureListener

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int i, int i2) {
        // The player may not exist yet when the texture appears; onPrepared attaches the surface
        // itself in direct mode, and this callback covers the texture arriving after the player.
        if (mediaPlayer != null) {
            Surface surface = new Surface(st);
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        // Returning true lets the TextureView release the SurfaceTexture itself; the player is
        // released first so it stops drawing into it.
        releasePlayer();
        playing = false;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int i, int i2) {
        // On a size change the player is given a new Surface for the same texture.
        if (mediaPlayer != null) {
            Surface surface = new Surface(st);
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
        // This runs on every frame the texture receives, wrapping the texture in a new Surface
        // each time while a player exists.
        if (mediaPlayer != null) {
            Surface surface = new Surface(st);
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * Hides the shortcut buttons by zeroing their height in cutout mode and passes the flag to the
     * range bar; switching back does not restore the height.
     */
    public void setCutoutMode(boolean cutoutMode) {
        this.cutoutMode = cutoutMode;
        if (this.cutoutMode) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) shortcutButtonsLayout.getLayoutParams();
            lp.height = 0;
            shortcutButtonsLayout.setLayoutParams(lp);
        }
        if (rangeSeekBar != null) {
            rangeSeekBar.setCutoutMode(cutoutMode);
        }
    }

    private int maxDurationMs;

    /**
     * Takes seconds and stores milliseconds; setDefaultRange compares the video length against it.
     */
    public void setMaxDuration(int maxDurationSec) {
        maxDurationMs = maxDurationSec * 1000;
    }

    public void setMinDuration(int minDurationSec) {
        minDurationMs = minDurationSec * 1000;
    }

    public void setOnCompleteCallback(VideoTrimActivity.CompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener newListener) {
        k4lVideoListener = newListener;
    }

    public void setOnProgressCallback(VideoTrimActivity.ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener newTrimListener) {
        trimListener = newTrimListener;
    }

    /**
     * Setting a path starts a full load in layout-waiting mode.
     */
    public void setVideoPath(String path) {
        videoPath = path;
        loadVideo(false);
    }

    /**
     * Drops queued BackgroundExecutor and TaskScheduler work; being static it touches no view
     * state.
     */
    public static void cancelPendingTasks() {
        BackgroundExecutor.clear("");
        TaskScheduler.clear("");
    }

    public static void doNothing() {
    }

    /**
     * Toggles playback; when starting, it first moves the player to a playable position and starts
     * only after that seek completes.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            if (isVideoPlaying()) {
                pausePlayback();
            } else {
                if (videoTextureView == null || mediaPlayer == null) {
                    return;
                }
                int pos = mediaPlayer.getCurrentPosition();
                if (cutoutMode) {
                    // In cutout mode a position past 99 percent of the video restarts from 0, and
                    // a position inside the cut jumps to its end. Example: a 40000 ms video
                    // restarts after 39600 ms.
                    if (pos > 0.99 * durationMs) {
                        seekTo(0, new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public final void onSeekComplete(MediaPlayer mp) {
                                mp.setOnSeekCompleteListener(null);
                                startPlayback();
                            }
                        });
                    } else if (pos > startMs && pos < endMs) {
                        seekTo(endMs, new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public final void onSeekComplete(MediaPlayer mp) {
                                mp.setOnSeekCompleteListener(null);
                                startPlayback();
                            }
                        });
                    } else {
                        startPlayback();
                    }
                } else {
                    // In keep mode playback always begins inside the range: before the start it
                    // jumps to the start, and at or past 99 percent of endMs it restarts there.
                    // Example: endMs 20000 restarts from 19800 on.
                    if (pos < startMs) {
                        seekTo(startMs, new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public final void onSeekComplete(MediaPlayer mp) {
                                mp.setOnSeekCompleteListener(null);
                                startPlayback();
                            }
                        });
                    } else if (pos >= 0.99 * endMs) {
                        seekTo(startMs, new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public final void onSeekComplete(MediaPlayer mp) {
                                mp.setOnSeekCompleteListener(null);
                                startPlayback();
                            }
                        });
                    } else {
                        startPlayback();
                    }
                }
            }
        }
    }

    /**
     * Each preset button highlights itself, blacks out the others, locks the range bar and applies
     * its length from the current start; the Original button does the reverse with a preset of 0.
     */
    final class Trim6sClickListener implements View.OnClickListener {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public final void onClick(View v) {
            trim15sButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.black)));
            trim60sButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.black)));
            originalButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.black)));
            trim6sButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.selection)));
            presetDurationSec = 6f;
            if (rangeSeekBar != null) {
                rangeSeekBar.setLock(true);
            }
            applyPresetDuration(0);
            // applyPresetDuration changes startMs and endMs without touching the labels, so they
            // are refreshed here.
            updateTimeLabels();
            if (durationMs <= 60 * 1000) {
                disableButton(trim60sButton);
            }
            if (durationMs <= 15 * 1000) {
                disableButton(trim15sButton);
            }
            if (durationMs <= 6 * 1000) {
                disableButton(trim6sButton);
            }
        }
    }

    final class Trim15sClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // The same sequence as the 6 s button with a 15 s length.
            presetDurationSec = 15f;
            trim6sButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.black)));
            trim60sButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.black)));
            originalButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.black)));
            trim15sButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.selection)));
            if (rangeSeekBar != null) {
                rangeSeekBar.setLock(true);
            }
            applyPresetDuration(0);
            updateTimeLabels();
            if (durationMs <= 60 * 1000) {
                disableButton(trim60sButton);
            }
            if (durationMs <= 15 * 1000) {
                disableButton(trim15sButton);
            }
            if (durationMs <= 6 * 1000) {
                disableButton(trim6sButton);
            }
        }
    }

    final class Trim60sClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // The same sequence with a 60 s length; on a video of 60 s or less this button
            // disables itself.
            presetDurationSec = 60f;
            trim6sButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.black)));
            trim15sButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.black)));
            originalButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.black)));
            trim60sButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.selection)));
            if (rangeSeekBar != null) {
                rangeSeekBar.setLock(true);
            }
            applyPresetDuration(0);
            updateTimeLabels();
            if (durationMs <= 60 * 1000) {
                disableButton(trim60sButton);
            }
            if (durationMs <= 15 * 1000) {
                disableButton(trim15sButton);
            }
            if (durationMs <= 6 * 1000) {
                disableButton(trim6sButton);
            }
        }
    }

    /**
     * A tap on the video area behaves like the play icon, with the same seek-then-start rules.
     */
    final class VideoLayoutClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            if (isVideoPlaying()) {
                pausePlayback();
            } else {
                if (videoTextureView == null || mediaPlayer == null) {
                    return;
                }
                int pos = mediaPlayer.getCurrentPosition();
                if (cutoutMode) {
                    if (pos > 0.99 * durationMs) {
                        seekTo(0, new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public final void onSeekComplete(MediaPlayer mp) {
                                mp.setOnSeekCompleteListener(null);
                                startPlayback();
                            }
                        });
                    } else if (pos > startMs && pos < endMs) {
                        seekTo(endMs, new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public final void onSeekComplete(MediaPlayer mp) {
                                mp.setOnSeekCompleteListener(null);
                                startPlayback();
                            }
                        });
                    } else {
                        startPlayback();
                    }
                } else {
                    if (pos < startMs) {
                        seekTo(startMs, new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public final void onSeekComplete(MediaPlayer mp) {
                                mp.setOnSeekCompleteListener(null);
                                startPlayback();
                            }
                        });
                    } else if (pos >= 0.99 * endMs) {
                        seekTo(startMs, new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public final void onSeekComplete(MediaPlayer mp) {
                                mp.setOnSeekCompleteListener(null);
                                startPlayback();
                            }
                        });
                    } else {
                        startPlayback();
                    }
                }
            }
        }
    }

    /**
     * Connects the range bar to this view: thumb moves update the range, and the end of a drag
     * pauses and puts the player back at the remembered position when that position is still
     * playable.
     */
    final class RangeListener implements OnRangeSeekBarListener {
        @Override
        public final void onSeek(int index, float value) {
            // Before the first load the duration is unknown, and there is no range to follow.
            if (durationMs > 0) {
                updateRangeFromPercent(index, value);
            }
        }

        @Override
        public final void onSeekStart() {
            // Without a player (still loading, or released) the last requested position stays.
            if (mediaPlayer != null) {
                // Records the current position before the drag moves the player around with
                // seekTo.
                lastPositionMs = mediaPlayer.getCurrentPosition();
            }
        }

        @Override
        public final void onSeekStop() {
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
            pausePlayback();
            playIcon.setVisibility(VISIBLE);
            // The remembered position is restored only when it lies in what will be kept: outside
            // the cut in cutout mode, inside the range otherwise. If not, the player stays where
            // the drag left it.
            if (cutoutMode) {
                if (lastPositionMs < startMs || lastPositionMs > endMs) {
                    seekToPosition(lastPositionMs);
                    notifyProgress(false);
                }
            } else {
                if (lastPositionMs >= startMs && lastPositionMs <= endMs) {
                    seekToPosition(lastPositionMs);
                    notifyProgress(false);
                }
            }
        }
    }

    /**
     * Called each progress tick with the player position: it enforces the range during playback
     * and then moves the position bar.
     */
    final class ProgressListener implements OnVideoProgressListener {
        @Override
        public final void onProgress(int position) {
            if (videoTextureView == null) {
                return;
            }
            if (cutoutMode) {
                // skip over the cut-out part once per pass
                if (position > startMs && position < endMs) {
                    if (!waitingForLoop) {
                        waitingForLoop = true;
                        seekTo(endMs, null);
                    }
                }
                if (waitingForLoop && position > endMs) {
                    waitingForLoop = false;
                }
            } else {
                // Reaching the end of the kept range pauses playback and ends the loop without
                // updating the bar for that tick.
                if (position >= endMs) {
                    handler.removeMessages(MESSAGE_SHOW_PROGRESS);
                    pausePlayback();
                    playIcon.setVisibility(VISIBLE);
                    return;
                }
            }
            if (trimHandleSeekBar != null) {
                setProgressBarPosition(position);
            }
        }
    }

    /**
     * Drives the progress loop on the thread that created it; the weak reference lets the view be
     * collected while messages are still queued.
     */
    static final class FrameHandler extends Handler {
        private final WeakReference<VideoTrimFrame> frameRef;

        FrameHandler(VideoTrimFrame view) {
            frameRef = new WeakReference<>(view);
        }

        @Override
        public final void handleMessage(Message msg) {
            VideoTrimFrame view = frameRef.get();
            // Each tick notifies all progress listeners, then schedules the next tick 15 ms later
            // only while the video plays, so pausing ends the loop.
            if (view != null && view.videoTextureView != null) {
                view.notifyProgress(true);
                if (view.isVideoPlaying()) {
                    sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 15L);
                }
            }
        }
    }

}
