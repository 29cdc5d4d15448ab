/*
 * Checks ShareVideoActivity: the title, duration and size shown for a finished video, playing it,
 * sharing it through the chooser or one of three fixed apps, and the home menu that leads to the
 * creations list and back. Each test writes empty files of a chosen length into
 * CreationVideoActivity's output folder. When asked, it registers a duration for the file with
 * Robolectric's metadata shadow, then starts the activity with the file path in the "outputvideo"
 * extra.
 */
package com.dream.videopename.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.videopename.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class ShareVideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private File video(String name, long bytes) throws Exception {
        // setLength gives the file exactly that many bytes without writing content; only its
        // length and name matter here.
        File f = new File(CreationVideoActivity.outputDir(app), name);
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(bytes);
        }
        return f;
    }

    private ShareVideoActivity open(File f, String durationMs) {
        if (durationMs != null) {
            // Keyed on the data source built from Uri.parse of the path, which the activity's
            // lookup must match. With null the file has no duration at all.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(f.getPath())),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        }
        Intent intent = new Intent(app, ShareVideoActivity.class).putExtra("outputvideo", f.getPath());
        return Robolectric.buildActivity(ShareVideoActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTitleDurationAndSize() throws Exception {
        WatermarkVideoActivity.videoTitle = "My trip";
        // 3725000 ms is 3725 s, one hour two minutes five seconds, shown as 1:02:05. 5500000 bytes
        // is about 5.2 MiB, shown whole as 5 MB.
        ShareVideoActivity a = open(video("long.mp4", 5500000), "3725000");
        assertEquals("My trip", text(a, R.id.txttitle));
        assertEquals("1:02:05", text(a, R.id.txtduration));
        assertEquals("5 MB", text(a, R.id.txtsize));
        a = open(video("short.mp4", 2048), "65000");
        // Under an hour the minutes keep two digits, so 65 s gives 01:05; 2048 bytes gives 2 KB.
        assertEquals("01:05", text(a, R.id.txtduration));
        assertEquals("2 KB", text(a, R.id.txtsize));
        // no title, no duration metadata, exactly 1024 KB
        WatermarkVideoActivity.videoTitle = null;
        a = open(video("odd.mp4", 1024 * 1024), null);
        assertEquals("", text(a, R.id.txttitle));
        assertEquals(View.GONE, a.findViewById(R.id.txtduration).getVisibility());
        // Exactly 1048576 bytes still shows in KB, so MB is used only above 1024 KB.
        assertEquals("1024 KB", text(a, R.id.txtsize));
    }

    @Test
    public void cardPlaysAndMoreOpensChooser() throws Exception {
        File f = video("clip.mp4", 10);
        ShareVideoActivity a = open(f, "1000");
        a.findViewById(R.id.cardView).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(f), view.getData());
        assertEquals("video/*", view.getType());
        a.findViewById(R.id.iv_Share_More).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent as EXTRA_INTENT, and the file travels in that intent's
        // EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // not a video extension: the card does nothing
        a = open(video("clip.txt", 10), null);
        a.findViewById(R.id.cardView).performClick();
        // The card reacts only to video file names, so a .txt file starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void fixedAppShareNeedsTheAppInstalled() throws Exception {
        // Robolectric now fails any start whose intent resolves to no activity, so each send below
        // can only start once the filter for its package is added.
        shadowOf(app).checkActivities(true);
        File f = video("clip.mp4", 10);
        ShareVideoActivity a = open(f, "1000");
        int[] ids = {R.id.iv_whatsandroid, R.id.iv_facebook, R.id.iv_Insta};
        String[] pkgs = {"com.whatsapp", "com.facebook.katana", "com.instagram.android"};
        String[] names = {"Whatsapp", "Facebook", "Instagram"};
        for (int k = 0; k < ids.length; k++) {
            // With nothing in that package the click starts nothing and only shows the toast
            // checked next.
            a.findViewById(ids[k]).performClick();
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals(names[k] + " doesn't installed", ShadowToast.getTextOfLatestToast());
            ComponentName share = new ComponentName(pkgs[k], pkgs[k] + ".Share");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("video/*");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
            a.findViewById(ids[k]).performClick();
            Intent sent = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            // The send goes to that one package directly rather than through a chooser.
            assertEquals(pkgs[k], sent.getPackage());
            assertEquals(Uri.fromFile(f), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void homeOpensCreationsWhichOpenTheTappedVideo() throws Exception {
        // Two videos with set modification times, plus a .txt file the creations list must skip.
        video("older.mp4", 10).setLastModified(1000000L);
        File newer = video("newer.mp4", 10);
        newer.setLastModified(2000000L);
        video("notes.txt", 10);
        ShareVideoActivity a = open(newer, "1000");
        // The home menu finishes this screen and starts the creations list.
        shadowOf(a).clickMenuItem(R.id.sharehome);
        assertTrue(a.isFinishing());
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(CreationVideoActivity.class.getName(), home.getComponent().getClassName());
        CreationVideoActivity c = Robolectric.buildActivity(CreationVideoActivity.class, home).setup().get();
        ListView list = (ListView) c.findViewById(R.id.creationList);
        // Builds the row views so the name lookup and the item click below have rows to work on.
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        // findViewById returns the first row's name, which shows the list is sorted newest first.
        assertEquals("newer.mp4", text(c, R.id.txtCreationName));
        shadowOf(list).performItemClick(1);
        Intent share = shadowOf(c).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        // Item 1 is the older file, so its path is what goes back to the share screen.
        assertEquals(new File(newer.getParent(), "older.mp4").getPath(), share.getStringExtra("outputvideo"));
    }
}
