/*
 * Drives VideoGalleryListActivity against a fake media provider. The tests cover the row texts,
 * what a tap does on a present or missing file, the storage permission flow, and recording from
 * the camera into the trimmer. setUp registers Media under the "media" authority, creates a real
 * empty file for the first row, and sets the default time zone to UTC so dates format the same on
 * any machine; tearDown restores the zone. start optionally grants read storage, creates the
 * activity and idles the main looper so the list is filled.
 */
package com.dream.videopename.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.VideoSelection;
import com.dream.videopename.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class VideoGalleryListActivityTest {

    /** The device's MediaStore: two videos, deletes recorded. */
    public static final class Media extends ContentProvider {
        final List<String> deletes = new ArrayList<>();
        String path;

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores selection and sort order and always returns the same two rows. Values go by
         * position, so the projection must name six columns in the order id, path, name, size,
         * duration and date; MatrixCursor.addRow throws IllegalArgumentException when the count
         * differs.
         */
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{1, path, "abcdefghijklmnopqrstuvwxyz1234.mp4", 1048576L, 65000L, 1500000000000L});
            // Row 2's path is never created, its size is one byte under 1 MiB, it lasts one hour
            // and five seconds, and its date is 0.
            c.addRow(new Object[]{2, path + ".gone", "abcdefghijklmnopqrstuv.mp4", 1048575L, 3605000L, 0L});
            return c;
        }

        public int delete(Uri uri, String selection, String[] a) {
            // Stores the uri and selection as one string, so the test can compare the exact delete
            // call.
            deletes.add(uri + " " + selection);
            return 1;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private Media media;

    @Before
    public void setUp() throws Exception {
        // The activity formats dates in the default zone, so the zone is fixed before it starts.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        media = Robolectric.setupContentProvider(Media.class, "media");
        File video = new File(app.getCacheDir(), "a.mp4");
        video.createNewFile();
        media.path = video.getPath();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private VideoGalleryListActivity start(boolean storage) {
        if (storage) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        VideoGalleryListActivity activity = Robolectric.setupActivity(VideoGalleryListActivity.class);
        // Loading posts to the main thread, so the list has rows only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsVideos() {
        ListView list = start(true).findViewById(R.id.PhoneVideoList);
        View row = list.getChildAt(0);
        // The 34-character name is cut to its first 25 characters plus "...", while the
        // 26-character name below stays whole.
        assertEquals("abcdefghijklmnopqrstuvwxy...", text(row, R.id.txtTitle));
        // Sizes round down: 1048576 bytes shows as 1MB, and 1048575 as 1023KB.
        assertEquals("Size : 1MB", text(row, R.id.txtSize));
        // Minutes are not padded here: 65000 ms is 1:05 and 3605000 ms is 1:00:05.
        assertEquals("1:05", text(row, R.id.txtDuration));
        assertEquals("14-Jul-2017 02:40:00 AM", text(row, R.id.txtdate));
        row = list.getChildAt(1);
        assertEquals("abcdefghijklmnopqrstuv.mp4", text(row, R.id.txtTitle));
        assertEquals("Size : 1023KB", text(row, R.id.txtSize));
        assertEquals("1:00:05", text(row, R.id.txtDuration));
        // A date of 0 ms shows midnight as 12:00:00 AM on the 12-hour clock.
        assertEquals("01-Jan-1970 12:00:00 AM", text(row, R.id.txtdate));
    }

    @Test
    public void clickOpensTrimmerOrDeletesGoneRow() {
        VideoGalleryListActivity activity = start(true);
        ListView list = activity.findViewById(R.id.PhoneVideoList);
        // The row whose file is missing is deleted from MediaStore by its _id, and only a toast
        // follows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Arrays.asList(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + " _id=2"), media.deletes);
        assertEquals(app.getString(R.string.error_file_not_exist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoTrimActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(media.path, trim.getStringExtra("EXTRA_VIDEO_PATH"));
        // Besides the extra, the chosen file's name is left in the static VideoSelection.fileName.
        assertEquals("a.mp4", VideoSelection.fileName);
    }

    @Test
    public void storagePermissionShowsSnackbarOrLoads() {
        VideoGalleryListActivity activity = start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without the grant from start(false), the activity asks for storage with request code 4.
        assertEquals(4, request.requestCode);
        // -1 and 0 are PERMISSION_DENIED and PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{-1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        TextView bar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(app.getString(R.string.permission_needed), bar.getText().toString());
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{0, 0});
        // After a granted result the list is filled at once, without another idle.
        assertEquals(2, ((ListView) activity.findViewById(R.id.PhoneVideoList)).getCount());
    }

    @Test
    public void cameraRecordsAndOpensTrimmer() {
        PackageManager pm = app.getPackageManager();
        // The camera feature and a resolver for the capture intent let the activity find a camera
        // app to start.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        // On a device the public folders lie under the storage root FileProvider's external-path names.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        VideoGalleryListActivity activity = start(true);
        activity.findViewById(R.id.camera).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The camera button asks for its own permissions, with request code 37.
        assertEquals(37, request.requestCode);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(37, request.requestedPermissions, new int[]{0, 0});
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT carries the content Uri the camera is to write the recording to.
        Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // RESULT_OK with an empty intent makes the activity open the trimmer on the file it chose
        // and then finish.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoTrimActivity.class.getName(), trim.getComponent().getClassName());
        File recorded = new File(trim.getStringExtra("EXTRA_VIDEO_PATH"));
        // The trimmer's path must be the same file the capture Uri was made from through the app's
        // FileProvider authority.
        assertEquals(uri, FileProvider.getUriForFile(app, "hayanapps.android.mobile.total.mergevideo.cutter.provider", recorded));
        assertTrue(activity.isFinishing());
    }
}
