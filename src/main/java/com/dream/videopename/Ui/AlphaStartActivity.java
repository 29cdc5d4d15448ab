/*
 * Start screen. On first creation, onCreate adds a headless permission fragment and the app-list
 * fragment, wires the gallery and creations buttons, and starts a thread that fetches the app-list
 * feed. The feed is a JSON array that parseAppList turns into AppInfo entries. downloadAppList
 * stores the raw text in default shared preferences and the parsed list in the static appList;
 * loadAppList reads the stored copy back. The gallery opens only after PermissionFragment grants
 * storage access.
 */
package com.dream.videopename.Ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.AppInfo;
import com.AppListFragment;
import com.BaseActivity;
import com.PermissionCallback;
import com.PermissionFragment;
import com.dream.videopename.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The app's start: a way to the video gallery and to the creations, and the "more apps" grid.
 */
public class AlphaStartActivity extends BaseActivity {
    /**
     * Replaced whole by the download thread, never changed in place; empty until a download
     * succeeds.
     */
    public static List<AppInfo> appList = new ArrayList<>();
    public static List<AppInfo> defaultAppList = new ArrayList<>();
    /**
     * Preference key under which the raw feed text is stored.
     */
    public static String appListKey = "appList";
    private PermissionFragment permissionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alphastart);
        // Only on a fresh start; after recreation the fragment manager restores both fragments,
        // and adding them again would duplicate them.
        if (savedInstanceState == null) {
            permissionFragment = new PermissionFragment();
            // commitNow attaches the fragments before onCreate returns, so the buttons can use
            // permissionFragment at once.
            getSupportFragmentManager().beginTransaction().add(permissionFragment, "permissions")
                    .add(R.id.appListContainer, new AppListFragment()).commitNow();
        } else {
            permissionFragment = (PermissionFragment) getSupportFragmentManager().findFragmentByTag("permissions");
        }
        findViewById(R.id.btnGallery).setOnClickListener(new GalleryClickListener());
        findViewById(R.id.btnCreations).setOnClickListener(new CreationsClickListener());
        final Context context = getApplicationContext();
        // Read here, on the UI thread, and handed to the thread as plain values.
        final String address = getString(R.string.app_list_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadAppList(context, address);
            }
        }).start();
    }

    /**
     * Downloads the feed at address, stores it under appListKey and fills appList. Failures are only
     * logged, leaving both as they were.
     */
    static void downloadAppList(Context context, String address) {
        try {
            InputStream in = new URL(address).openStream();
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // stream as one token; an empty stream throws, and the catch takes it.
            String feed = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            // Parsed before storing, so text that is not a JSON array of objects is neither saved
            // nor used.
            List<AppInfo> apps = parseAppList(feed);
            // commit writes to disk before returning, which here happens on the background thread.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(appListKey, feed).commit();
            appList = apps;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list stored under key, or null when none is.
     */
    public static List<AppInfo> loadAppList(Context context, String key) {
        String feed = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        try {
            return feed == null ? null : parseAppList(feed);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static List<AppInfo> parseAppList(String feed) throws JSONException {
        // An empty array gives an empty list; an element that is not an object throws
        // JSONException.
        JSONArray array = new JSONArray(feed);
        List<AppInfo> apps = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            AppInfo app = new AppInfo();
            // optString yields an empty string for a missing key, so absent fields never become
            // null.
            app.label = object.optString("label");
            app.packageName = object.optString("packageName");
            app.iconPath = object.optString("iconPath");
            app.version = object.optString("version");
            apps.add(app);
        }
        return apps;
    }

    final class GalleryClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            // Both storage permissions are asked for together; the callback hears how the request
            // ended.
            permissionFragment.requestMissing(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, new GalleryPermissionCallback());
        }
    }

    final class CreationsClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            startActivity(new Intent(AlphaStartActivity.this, CreationVideoActivity.class));
            // Right after startActivity, as afterNavigate requires.
            afterNavigate();
        }
    }

    final class GalleryPermissionCallback implements PermissionCallback {
        @Override
        public final void onPermissionGranted() {
            startActivity(new Intent(AlphaStartActivity.this, VideoGalleryListActivity.class));
            afterNavigate();
        }

        @Override
        public final void onPermissionDenied() {
            Toast.makeText(AlphaStartActivity.this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
        }

        @Override
        public final void onPermissionDeniedPermanently() {
            Toast.makeText(AlphaStartActivity.this, R.string.permission_denied_forever, Toast.LENGTH_LONG).show();
        }
    }
}
