/*
 * Editing screen for one video. The video path arrives as EXTRA_VIDEO_PATH, Glide shows a frame in
 * videoFrame, and the add buttons put TextArtView and StickerView children into the overlay
 * layout. Saving freezes the overlay, renders it to a PNG, and runs ffmpeg on a new thread to lay
 * the PNG over the video. The result comes back through saveDone on the UI thread, which opens the
 * share screen. Text editing goes through TextKeyboardActivity, using the static editingText and
 * request code 999.
 */
package com.dream.videopename.Ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.BaseActivity;
import com.StickerView;
import com.TextArtView;
import com.VideoSelection;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dream.videopename.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Shows a frame of the video under an overlay of text boxes and stickers, and burns the overlay into a new video.
 */
public class WatermarkVideoActivity extends BaseActivity {
    /**
     * Static, so the share screen reads whichever title was set last: the picked file's name after
     * a save, or the tapped file's name from the creations list.
     */
    public static String videoTitle;
    /** The text of the box being edited, shown by TextKeyboardActivity. */
    static String editingText;
    String videoPath;
    ImageView videoFrame;
    RelativeLayout overlay;
    /**
     * Set by a click on a text box; null until a box is clicked.
     */
    TextArtView selectedText;

    public static void prepareTextEditing(WatermarkVideoActivity activity) {
        // Must run before TextKeyboardActivity starts, since that screen reads editingText in its
        // onCreate.
        editingText = activity.selectedText.getText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermark);
        videoPath = getIntent().getStringExtra("EXTRA_VIDEO_PATH");
        videoFrame = (ImageView) findViewById(R.id.videoframe);
        overlay = (RelativeLayout) findViewById(R.id.overlay);
        Glide.with(this).load(videoPath).apply(new RequestOptions().placeholder(R.drawable.ic_loading).error(R.drawable.ic_placeholder)).into(videoFrame);
        findViewById(R.id.addtext).setOnClickListener(new AddTextListener());
        findViewById(R.id.addsticker).setOnClickListener(new AddStickerListener());
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.save) saveVideo();
        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled edits are ignored; the text goes to whichever box is
        // selected when the result arrives.
        if (requestCode == 999 && resultCode == RESULT_OK)
            selectedText.setText(data.getStringExtra("text"));
    }

    /**
     * Freezes the boxes and stickers and hides their handles, so the PNG holds only what is burned in.
     */
    void freeze(boolean frozen) {
        for (int i = 0; i < overlay.getChildCount(); i++) {
            View child = overlay.getChildAt(i);
            // Stays empty for children of other types, which are left as they are.
            View[] handles = {};
            if (child instanceof TextArtView) {
                TextArtView text = (TextArtView) child;
                text.setFreeze(frozen);
                handles = new View[]{text.closeButton, text.rotateButton, text.zoomButton, text.outlineButton};
            } else if (child instanceof StickerView) {
                StickerView sticker = (StickerView) child;
                sticker.setFreeze(frozen);
                handles = new View[]{sticker.closeButton, sticker.rotateButton, sticker.zoomButton, sticker.flipButton, sticker.outlineButton};
            }
            if (frozen)
                for (View handle : handles) handle.setVisibility(View.INVISIBLE);
        }
    }

    void saveVideo() {
        freeze(true);
        // ARGB_8888 keeps alpha, so areas the overlay leaves undrawn stay transparent in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawn after freeze(true), so the hidden handles are left out.
        overlay.draw(new Canvas(bitmap));
        // A fixed name: each save overwrites the previous overlay image.
        File png = new File(getCacheDir(), "overlay.png");
        // A timestamped .mp4 in the output folder, so the creations list picks it up.
        File output = new File(CreationVideoActivity.outputDir(this), "VID_" + System.currentTimeMillis() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Already on the UI thread here, so saveDone is called directly to unfreeze and
            // report.
            saveDone(null);
            return;
        }
        new Thread(new EncodeTask(png, output)).start();
    }

    /**
     * Back on the UI thread: the new video's path, or null when encoding failed.
     */
    void saveDone(String outputPath) {
        freeze(false);
        if (outputPath == null) {
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // The saved video is titled with the name picked in the gallery.
        videoTitle = VideoSelection.fileName;
        Intent intent = new Intent(this, ShareVideoActivity.class);
        intent.putExtra("outputvideo", outputPath);
        startActivity(intent);
        afterNavigate();
    }

    /**
     * Runs the ffmpeg executable: the PNG is scaled to the video's size and laid over every frame; the audio is
     * copied.
     */
    final class EncodeTask implements Runnable {
        final File png;
        final File output;

        EncodeTask(File png, File output) {
            this.png = png;
            this.output = output;
        }

        @Override
        public final void run() {
            String result = null;
            try {
                // -y lets ffmpeg overwrite the output; scale2ref resizes the PNG (input 1) to the
                // video's size (input 0), and overlay places it at the top left of every frame.
                Process process = new ProcessBuilder(getString(R.string.ffmpeg_path), "-y", "-i", videoPath,
                        "-i", png.getPath(), "-filter_complex", "[1:v][0:v]scale2ref[logo][video];[video][logo]overlay",
                        "-c:a", "copy", output.getPath()).redirectErrorStream(true).start();
                // The two output streams are merged and read to the end, so ffmpeg does not stall
                // on a full pipe before waitFor.
                try (InputStream log = process.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    while (log.read(buffer) >= 0) ;
                }
                // Exit code 0 means success; otherwise the partial file is deleted and result
                // stays null, as it also does when an exception is thrown.
                if (process.waitFor() == 0) result = output.getPath();
                else output.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String outputPath = result;
            // saveDone touches views, so it is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    saveDone(outputPath);
                }
            });
        }
    }

    final class AddTextListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            TextArtView text = new TextArtView(WatermarkVideoActivity.this);
            // Each new box gets a selecting listener; stickers get none.
            text.setOnClickListener(new SelectTextListener());
            overlay.addView(text);
        }
    }

    /**
     * A touch-down on a box clicks it: that box is the one a double tap edits.
     */
    final class SelectTextListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            selectedText = (TextArtView) view;
        }
    }

    final class AddStickerListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            StickerView sticker = new StickerView(WatermarkVideoActivity.this);
            // Every sticker starts with the same placeholder drawable.
            sticker.setImage(R.drawable.sticker_placeholder);
            overlay.addView(sticker);
        }
    }
}
