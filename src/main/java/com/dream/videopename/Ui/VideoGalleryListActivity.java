/*
 * Lists the rows of the external MediaStore video table and hands the chosen video, or a newly
 * recorded one, to VideoTrimActivity. On API 23 and up, onCreate loads the list only when read
 * permission is already held; otherwise it requests permission and the list loads from
 * onRequestPermissionsResult. loadVideos stores a managed cursor in a field, and the adapter,
 * getView and the item click listener all position that cursor by list index, so list positions
 * map directly to cursor rows. The camera menu item requests permissions, then starts a capture
 * that writes to a FileProvider URI under DCIM/MyVideo. onActivityResult rebuilds a file path from
 * that URI and forwards it.
 */
package com.dream.videopename.Ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivity;
import com.VideoSelection;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dream.videopename.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoGalleryListActivity extends BaseActivity {

    /**
     * English month abbreviations are used whatever the device locale, with a 12-hour clock and
     * AM/PM marker. It formats each row's DATE_TAKEN value.
     */
    private final SimpleDateFormat fmt = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", Locale.ENGLISH);
    ListView listView;
    /**
     * The three request codes let the permission and activity-result callbacks tell their requests
     * apart.
     */
    int permissionRequestCode = 4;
    int captureRequestCode = 2;
    int cameraPermissionRequestCode = 37;
    ImageView thumbnail;
    /**
     * Shared by the adapter and the click listener. It is repositioned on every use, so code must
     * not rely on its current row.
     */
    private Cursor cursor;
    /**
     * Scratch index, overwritten before each column read.
     */
    private int columnIndex;
    private View rootView;
    String currentVideoPath;
    final Handler handler = new Handler();
    /**
     * Set only when a capture is started, then read in onActivityResult. It is null in any
     * instance that has not started one.
     */
    private Uri outputUri;
    private int cursorCount;

    /**
     * Returns null only when DCIM/MyVideo is missing and cannot be created. Each call builds a new
     * name stamped to the second, so separate calls can name different files.
     */
    private static File createVideoFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MyVideo");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            } else dir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date().getTime());
        return new File(dir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
    }

    /**
     * Formats milliseconds as [h:]m:ss. Seconds are always two digits, and minutes are padded only
     * when they are zero or follow hours. For example, 605000 gives "10:05", 65000 gives "1:05",
     * 5000 gives "00:05", and 3665000 gives "1:01:05".
     */
    public static String formatDuration(long duration) {
        try {
            long h = duration / (3600 * 1000);
            long m = (duration - h * 3600 * 1000) / (60 * 1000);
            String str_m;
            if (m == 0) {
                str_m = "00";
            } else if (0 < h && m < 10) {
                str_m = "0" + m;
            } else {
                str_m = String.valueOf(m);
            }
            // Milliseconds left after removing whole hours and minutes. Integer division on the
            // next line drops any sub-second part.
            long s = duration - h * 3600 * 1000 - m * 60 * 1000;
            long sec = s / 1000;
            String str_s = sec < 10 ? "0" + sec : String.valueOf(sec);
            return 0 < h ? h + ":" + str_m + ":" + str_s : str_m + ":" + str_s;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView parent, View view, int position, long id) {
            System.gc();
            // The column is looked up on every click. Because positions map directly to rows, the
            // clicked position selects the matching cursor row.
            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToPosition(position);
            String filePath = cursor.getString(columnIndex);
            File file = new File(filePath);
            // A MediaStore row whose file is gone is deleted by its _ID, a toast is shown and no
            // screen opens. The current cursor is not re-queried here.
            if (!file.exists()) {
                getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=" + cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)), null);
                Toast.makeText(getApplicationContext(), R.string.error_file_not_exist, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(VideoGalleryListActivity.this, VideoTrimActivity.class);
            intent.putExtra("EXTRA_VIDEO_PATH", filePath);
            // The trim screen is started with FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The chosen file's name is stored in the static VideoSelection.fileName before the
            // trim screen starts.
            VideoSelection.fileName = new File(filePath).getName();
            startActivity(intent);
            afterNavigate();
        }
    };

    private void loadVideos() {
        System.gc();
        // managedQuery hands the cursor's lifecycle to the activity. The null selection returns
        // every row, and the null sort keeps the provider's default order.
        cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.DATE_TAKEN},
                null, null, null);
        cursorCount = cursor.getCount();
        listView = (ListView) findViewById(R.id.PhoneVideoList);
        // The adapter takes the application context and reads the cursor field directly, so it
        // must be created after the query.
        listView.setAdapter(new VideoListAdapter(getApplicationContext()));
        listView.setOnItemClickListener(itemClickListener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the capture request code with RESULT_OK continues. outputUri is null if this
        // instance did not start the capture, and the resulting exception becomes a toast.
        if (requestCode == captureRequestCode && resultCode == RESULT_OK) {
            try {
                // The path is built from the parent folder (DCIM/MyVideo) plus the last segment of
                // outputUri; createVideoFile is called only for that folder. If it returns null,
                // or outputUri is null, the resulting NullPointerException becomes the toast
                // below.
                String recordedPath = new File(createVideoFile().getParentFile(), this.outputUri.getLastPathSegment()).getPath();
                Intent intent = new Intent(this, VideoTrimActivity.class);
                // The recorded file's path (the URI's file in DCIM/MyVideo) is passed here, as the
                // gallery passes a file path.
                intent.putExtra("EXTRA_VIDEO_PATH", recordedPath);
                startActivity(intent);
                // Finishing means back from the trim screen does not return to this list.
                finish();
            } catch (NullPointerException e) {
                Toast.makeText(getApplicationContext(), R.string.error_file_not_exist, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_videogallerylist);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setTitle(getResources().getString(R.string.title_gallery));
        this.rootView = findViewById(R.id.gallary_activity);
        // Runtime permissions start at API 23. Older versions grant them at install, so the list
        // loads at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                // Both storage permissions are requested, but only read permission was checked.
                // Returning here defers loadVideos to the permission result.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, permissionRequestCode);
                return;
            }
            loadVideos();
        } else {
            loadVideos();
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.camera:
                // The result arrives in onRequestPermissionsResult under
                // cameraPermissionRequestCode.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, cameraPermissionRequestCode);
                break;
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }

    @SuppressLint({"NewApi"})
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == cameraPermissionRequestCode) {
            // Only the first result (CAMERA) is checked. A dismissed request gives an empty array,
            // which fails the length test and shows the snackbar.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On a device without a camera, nothing happens and no message appears.
                if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
                    // Capture starts only if some activity handles VIDEO_CAPTURE and the output
                    // folder is available.
                    if (intent.resolveActivity(getPackageManager()) != null && createVideoFile() != null) {
                        // FileProvider.getUriForFile throws IllegalArgumentException if the
                        // authority or the file's directory is not configured for the provider.
                        this.outputUri = FileProvider.getUriForFile(this, "hayanapps.android.mobile.total.mergevideo.cutter.provider", createVideoFile());
                        // "output" is the key of MediaStore.EXTRA_OUTPUT, which names where the
                        // capture app writes the video.
                        intent.putExtra("output", this.outputUri);
                        // setFlags replaces any existing flags with the read grant for the URI.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intent, this.captureRequestCode);
                    }
                }
                // The camera branch returns whether or not capture started. Only a denied camera
                // request falls through to the snackbar.
                return;
            }
        } else if (requestCode != this.permissionRequestCode) {
            // Request codes this class did not issue go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        } else if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
            return;
        }
        // Reached after a denied camera request or a denied storage request.
        Snackbar.make(this.rootView, R.string.permission_needed, Snackbar.LENGTH_LONG).show();
    }

    protected void onResume() {
        super.onResume();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Builds one row per cursor row, so the cursor field must be loaded before the list asks for
     * views.
     */
    public final class VideoListAdapter extends BaseAdapter {

        private Context context;

        public VideoListAdapter(Context context) {
            this.context = context;
        }

        public final int getCount() {
            return cursor.getCount();
        }

        public final Object getItem(int i) {
            // The position itself is the item; the row data is read from the cursor when needed.
            return i;
        }

        public final long getItemId(int i) {
            return i;
        }

        @SuppressLint({"SetTextI18n"})
        public final View getView(int position, View view, ViewGroup viewGroup) {
            // Inflates a new row on every call with no parent; the recycled view passed in is not
            // reused.
            view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.item_videolist, null);
            // Any RuntimeException stops filling the row, such as a null column or an unparseable
            // number. Views not yet set keep their layout defaults, and the row is still returned.
            try {
                TextView titleText = view.findViewById(R.id.txtTitle);
                TextView sizeText = view.findViewById(R.id.txtSize);
                TextView txt_duration = view.findViewById(R.id.txtDuration);
                TextView txt_date = view.findViewById(R.id.txtdate);
                // thumbnail and currentVideoPath are activity fields, overwritten for each row
                // drawn, so they hold the last row rendered.
                thumbnail = view.findViewById(R.id.imgIcon);
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                cursor.moveToPosition(position);
                currentVideoPath = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                cursor.moveToPosition(position);
                String name = cursor.getString(columnIndex);
                // Names of 27 or more characters show their first 25 plus "...". A 26-character
                // name is shown in full.
                if (name.length() > 26) {
                    titleText.setText(name.substring(0, 25) + "...");
                } else {
                    titleText.setText(name);
                }
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                cursor.moveToPosition(position);
                // The byte count is divided as a long before becoming a float. Example: 3,500,000
                // bytes is 3417 KB, which is at least 1024, so 3.33 MB is truncated to "3MB".
                float size = (float) (Long.parseLong(cursor.getString(columnIndex)) / 1024);
                if (size < 1024.0f) {
                    sizeText.setText("Size : " + ((int) size) + "KB");
                } else {
                    size /= 1024.0f;
                    sizeText.setText("Size : " + ((int) size) + "MB");
                }
                Glide.with(this.context).load(currentVideoPath).apply(new RequestOptions().placeholder(R.drawable.ic_loading).error(R.drawable.ic_placeholder)).into(thumbnail);
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                cursor.moveToPosition(position);
                // DURATION is read as a string of milliseconds and formatted by formatDuration,
                // for example "1:05".
                txt_duration.setText(formatDuration(Long.parseLong(cursor.getString(columnIndex))));
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
                cursor.moveToPosition(position);
                // DATE_TAKEN is epoch milliseconds, formatted with the fixed English pattern in
                // fmt.
                txt_date.setText(fmt.format(new java.util.Date(Long.parseLong(cursor.getString(columnIndex)))));
            } catch (RuntimeException e) {
            }
            return view;
        }
    }
}
