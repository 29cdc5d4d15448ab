/*
 * Shows a finished video's thumbnail, title, duration and size, and offers ways to play or share
 * it. onCreate reads the path from the "outputvideo" extra, fills the views once, and wires the
 * click listeners. The play card and every share listener read the same videoPath field. The title
 * comes from a static field on WatermarkVideoActivity rather than from the intent. Three share
 * listeners each pin the intent to a fixed app package and show a toast if it cannot be started,
 * while the fourth opens the system chooser.
 */
package com.dream.videopename.Ui;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dream.videopename.R;

import java.io.File;

public class ShareVideoActivity extends BaseActivity {
    ImageView thumbnail;
    TextView titleText, durationText, sizeText;
    String videoPath;
    /**
     * Created with the activity and released in onCreate's finally block, so it serves a single
     * metadata read.
     */
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    /**
     * File size in whole kilobytes, computed once in onCreate.
     */
    int FSize;
    private ImageView whatsappButton, facebookButton, instagramButton, shareMoreButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the superclass has handled back navigation. The sharehome menu item calls it
        // too when leaving this screen.
        afterNavigate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharevideo);
        // The up arrow's click arrives as android.R.id.home in onOptionsItemSelected, which routes
        // it to onBackPressed.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        videoPath = getIntent().getStringExtra("outputvideo");
        whatsappButton = (ImageView) findViewById(R.id.iv_whatsandroid);
        facebookButton = (ImageView) findViewById(R.id.iv_facebook);
        instagramButton = (ImageView) findViewById(R.id.iv_Insta);
        shareMoreButton = (ImageView) findViewById(R.id.iv_Share_More);
        durationText = (TextView) findViewById(R.id.txtduration);
        thumbnail = (ImageView) findViewById(R.id.iv_thumb);
        titleText = (TextView) findViewById(R.id.txttitle);
        sizeText = (TextView) findViewById(R.id.txtsize);
        // Glide decodes a frame from the local video path. It shows ic_loading while loading and
        // the launcher icon if decoding fails.
        Glide.with(this).load(videoPath).apply(new RequestOptions().placeholder(R.drawable.ic_loading).error(R.drawable.ic_launcher)).into(thumbnail);
        // A null static title gives an empty label instead of leaving the layout's default text.
        if (WatermarkVideoActivity.videoTitle != null) {
            titleText.setText(WatermarkVideoActivity.videoTitle);
        } else {
            titleText.setText("");
        }
        try {
            // Any failure in this block hides the duration view, for example an unreadable source,
            // or a missing duration that makes parseLong throw.
            retriever.setDataSource(this, Uri.parse(videoPath));
            long time = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Example: 3725000 ms gives 3725 s, 62 min and 1 h, then the remainders give 5 s and 2
            // min, so the text is "1:02:05".
            int seconds = (int) (time / 1000);
            int minutes = seconds / 60;
            int hours = minutes / 60;
            seconds = seconds % 60;
            minutes = minutes % 60;

            String secondsString = "";
            String minutesString = "";
            String hoursString = "";

            // The hour part appears only when nonzero. Minutes and seconds are always padded to
            // two digits, so 65000 ms shows "01:05".
            if (hours > 0)
                hoursString = hours + ":";
            minutesString = (minutes < 10) ? "0" + minutes : String.valueOf(minutes);
            secondsString = (seconds < 10) ? "0" + seconds : String.valueOf(seconds);

            durationText.setText(hoursString + minutesString + ":" + secondsString);
        } catch (Exception e) {
            durationText.setVisibility(View.GONE);
        } finally {
            // Release happens in finally, so the retriever is freed whether the read succeeded or
            // not. A failure here is only logged.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // File.length returns 0 for a missing file, giving "0 KB". Example: 5,000,000 bytes is
        // 4882 KB, which is above 1024, so the text is "4 MB". Integer division drops the
        // fraction, and exactly 1024 KB stays in KB.
        FSize = (int) (new File(videoPath).length() / 1024);
        if (FSize > 1024) {
            sizeText.setText((FSize / 1024) + " MB");
        } else {
            sizeText.setText(FSize + " KB");
        }
        findViewById(R.id.cardView).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Only paths with these four extensions open a player. A tap on any other path
                // does nothing.
                if (videoPath.endsWith(".mp4") || videoPath.endsWith(".avi") || videoPath.endsWith(".mkv") || videoPath.endsWith(".vob")) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(videoPath));
                        // setDataAndType replaces the data set in the constructor with a file URI
                        // and adds the MIME type, so a generic video player can resolve it.
                        intent.setDataAndType(Uri.fromFile(new File(videoPath)), "video/*");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        whatsappButton.setOnClickListener(new WhatsappShareListener());
        facebookButton.setOnClickListener(new FacebookShareListener());
        instagramButton.setOnClickListener(new InstagramShareListener());
        shareMoreButton.setOnClickListener(new ShareMoreListener());
    }

    /**
     * menu_share supplies the sharehome item handled below.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * Returns true for every item, including unmatched ones, so no selection is passed on.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                break;
            }
            case R.id.sharehome: {
                // Finishing keeps this screen out of the back stack after jumping to the creations
                // list.
                startActivity(new Intent(this, CreationVideoActivity.class));
                finish();
                afterNavigate();
                break;
            }
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        return true;
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a video SEND intent with no target package and wraps it in the system chooser.
     */
    final class ShareMoreListener implements View.OnClickListener {
        final public void onClick(View view) {
            final Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("video/*");
            // The text extra combines the app name with a store listing address built from this
            // app's package name.
            shareIntent.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.app_name) + " Created By : " + "https://play.google.com/store/apps/details?id=" + getPackageName());
            try {
                // This file URI depends on the VM policy reset in onCreate.
                shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(videoPath)));
                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same intent as ShareMoreListener, but setPackage pins it to one app. If that app is absent,
     * startActivity throws and the catch shows a toast.
     */
    final class InstagramShareListener implements View.OnClickListener {
        final public void onClick(View view) {
            final Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("video/*");
            shareIntent.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.app_name) + " Created By : " + "https://play.google.com/store/apps/details?id=" + getPackageName());
            try {
                shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(videoPath)));
                shareIntent.setPackage("com.instagram.android");
                startActivity(shareIntent);
            } catch (Exception e) {
                Toast.makeText(ShareVideoActivity.this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same pinned-package pattern as InstagramShareListener, with a different target package and
     * toast text.
     */
    final class FacebookShareListener implements View.OnClickListener {
        final public void onClick(View view) {
            final Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("video/*");
            shareIntent.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.app_name) + " Created By : " + "https://play.google.com/store/apps/details?id=" + getPackageName());
            try {
                shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(ShareVideoActivity.this.videoPath)));
                shareIntent.setPackage("com.facebook.katana");
                startActivity(shareIntent);
            } catch (Exception e) {
                Toast.makeText(ShareVideoActivity.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same pinned-package pattern again, with its own package name and toast text.
     */
    final class WhatsappShareListener implements View.OnClickListener {
        final public void onClick(View view) {
            final Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("video/*");
            shareIntent.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.app_name) + " Created By : " + "https://play.google.com/store/apps/details?id=" + getPackageName());
            try {
                shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(videoPath)));
                shareIntent.setPackage("com.whatsapp");
                startActivity(shareIntent);
            } catch (Exception e) {
                Toast.makeText(ShareVideoActivity.this, "Whatsapp doesn't installed", Toast.LENGTH_LONG).show();
            }
        }
    }
}
