/*
 * Hosts a VideoTrimFrame in which the user picks part of a video to trim, with a progress dialog
 * shown while trimming runs. onCreate configures the frame from the EXTRA_VIDEO_PATH and
 * EXTRA_TRIMMER_CUTOUT extras and registers this activity as its trim and video listener. The done
 * item starts trimming. onTrimStarted shows the dialog, onTrimResult forwards the output path to
 * WatermarkVideoActivity, and onTrimCancelled stops pending tasks and closes. onPause releases the
 * frame's player, and onResume reloads it.
 */
package com.dream.videopename.Ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.OnK4LVideoListener;
import com.OnTrimVideoListener;
import com.TrimCallbacks;
import com.dream.videopename.R;
import com.dream.videopename.VideoTrim.VideoTrimFrame;

public class VideoTrimActivity extends AppCompatActivity implements OnTrimVideoListener, OnK4LVideoListener {

    private VideoTrimFrame timeLine;
    private ProgressDialog progressDialog;

    @Override
    public final void onTrimCancelled() {
        // Dialog.cancel also fires the CancelListener set in onCreate.
        progressDialog.cancel();
        VideoTrimFrame.cancelPendingTasks();
        finish();
    }

    @Override
    public final void onTrimResult(String uri) {
        progressDialog.cancel();
        Intent intent = new Intent(this, WatermarkVideoActivity.class);
        intent.putExtra("EXTRA_VIDEO_PATH", uri);
        startActivity(intent);
        // Finishing means back from the watermark screen skips this screen.
        finish();
    }

    @Override
    public final void onTrimStarted() {
        progressDialog.show();
    }

    public void finish() {
        super.finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixes the orientation regardless of the device's rotation sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_videotrim);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // These defaults apply only when there is no intent. A missing extra still yields null
        // from getStringExtra.
        String path = "";
        boolean isCutOutMode = false;
        Intent intent = getIntent();
        if (intent != null) {
            path = intent.getStringExtra("EXTRA_VIDEO_PATH");
            isCutOutMode = intent.getBooleanExtra("EXTRA_TRIMMER_CUTOUT", false);
        }
        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        // Keeps the screen on while the dialog is shown, so the display does not sleep during
        // trimming.
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressDialog.setMessage(getString(R.string.trimming_progress));
        // A cancelable dialog lets the back key cancel it, which fires CancelListener.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new CancelListener());
        timeLine = findViewById(R.id.timeLine);
        if (timeLine != null) {
            timeLine.setCutoutMode(isCutOutMode);
            // Both in seconds.
            timeLine.setMaxDuration(60 * 60);
            timeLine.setMinDuration(1);
            timeLine.setOnTrimVideoListener(this);
            timeLine.setOnK4LVideoListener(this);
            timeLine.setVideoPath(path);
            timeLine.setOnProgressCallback(new ProgressCallback());
            timeLine.setOnCompleteCallback(new CompleteCallback());
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed before the activity's window goes away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.done:
                // Done hands the current selection to the frame for trimming.
                timeLine.trimVideo();
                break;
            case android.R.id.home:
                // Up calls stopTrimming and does not finish the activity here.
                timeLine.stopTrimming();
        }
        return true;
    }

    protected void onPause() {
        super.onPause();
        // The player is freed while paused, and the loading flag marks that onResume must reload
        // the video.
        timeLine.releasePlayer();
        timeLine.loading = true;
    }

    protected void onResume() {
        super.onResume();
        // Reloads only after a pause has released the player, then clears the flag.
        if (timeLine.loading) {
            timeLine.loadVideo(true);
        }
        timeLine.loading = false;
    }

    public final class CompleteCallback implements TrimCallbacks.OnComplete {
    }

    public final class ProgressCallback implements TrimCallbacks.OnProgress {
    }

    final class CancelListener implements DialogInterface.OnCancelListener {

        public final void onCancel(DialogInterface dialogInterface) {
            VideoTrimFrame.doNothing();
        }
    }
}
