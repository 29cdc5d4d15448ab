/*
 * Drives AlphaStartActivity under Robolectric: its creations and gallery buttons, the toasts shown
 * when storage permission is denied, and the grid of apps parsed from a JSON array. That array is
 * held in the static appList and in default shared preferences. Tests share that static list, so
 * forgetList empties it after each one. The download test runs a local HTTP server, calls
 * downloadAppList directly, then advances the main looper three seconds so the activity's timed
 * retry refreshes the grid.
 */
package com.dream.videopename.Ui;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.AppInfo;
import com.dream.videopename.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AlphaStartActivityTest {
    /**
     * Two entries with label and packageName, the JSON shape that loadAppList and downloadAppList
     * both read.
     */
    private static final String TWO_APPS = "[{\"label\":\"One\",\"packageName\":\"p.one\"},{\"label\":\"Two\",\"packageName\":\"p.two\"}]";

    @After
    public void forgetList() {
        // appList is static, so without this a list filled in one test would appear in the next.
        AlphaStartActivity.appList = new ArrayList<>();
    }

    private static RecyclerView grid(AlphaStartActivity activity) {
        // Runs posted main-thread work first so the RecyclerView has its children laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) activity.findViewById(R.id.listAppListFooter);
    }

    /**
     * Builds a fresh activity, sets whether the system would show a rationale for both storage
     * permissions, taps the gallery button, answers its request with both denied and returns the
     * resulting toast text.
     */
    private static String deniedToast(boolean rationale) {
        AlphaStartActivity activity = Robolectric.setupActivity(AlphaStartActivity.class);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, rationale);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, rationale);
        activity.findViewById(R.id.btnGallery).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The permission result is delivered by hand, with one denied entry per requested
        // permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void buttonsOpenCreationsAndGalleryOnlyOnceGranted() {
        AlphaStartActivity activity = Robolectric.setupActivity(AlphaStartActivity.class);
        // The creations button opens its screen without any permission check.
        activity.findViewById(R.id.btnCreations).performClick();
        assertEquals(CreationVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertEquals(activity.getString(R.string.permission_denied), deniedToast(true));
        assertEquals(activity.getString(R.string.permission_denied_forever), deniedToast(false));

        // Granted on the application, so the existing activity sees the permissions on its next
        // click.
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnGallery).performClick();
        assertEquals(VideoGalleryListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridShowsStoredListOfTwoApps() {
        // commit() writes synchronously, so the list is stored before the activity is created and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AlphaStartActivity.appListKey, TWO_APPS).commit();
        RecyclerView grid = grid(Robolectric.setupActivity(AlphaStartActivity.class));
        assertEquals(2, grid.getChildCount());
        assertEquals("Two", ((TextView) grid.getChildAt(1).findViewById(R.id.txtAppLabel)).getText().toString());
    }

    @Test
    public void leavingTheScreenStopsTheRetry() {
        ActivityController<AlphaStartActivity> controller = Robolectric.buildActivity(AlphaStartActivity.class).setup();
        // Three seconds lets a scheduled retry run before the activity is torn down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Expects nothing left queued on the main looper, so destroying the screen must cancel the
        // retry loop.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void tapOnCellOpensItsStorePage() {
        AppInfo app = new AppInfo();
        app.packageName = "p.solo";
        // Filled before setup, so the activity shows exactly this one cell.
        AlphaStartActivity.appList.add(app);
        AlphaStartActivity activity = Robolectric.setupActivity(AlphaStartActivity.class);
        grid(activity).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=p.solo", intent.getDataString());
    }

    @Test
    public void downloadFillsListAndStoreAndTheGridShowsItOnRetry() throws Exception {
        // Port 0 lets the system pick a free loopback port, which getAddress reports below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Any path other than /apps.json answers "oops", which is not valid JSON.
            byte[] body = (exchange.getRequestURI().getPath().equals("/apps.json") ? TWO_APPS : "oops").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            AlphaStartActivity activity = Robolectric.setupActivity(AlphaStartActivity.class);
            String address = "http://127.0.0.1:" + server.getAddress().getPort();
            // The download finishes before this call returns, since its results are asserted right
            // away.
            AlphaStartActivity.downloadAppList(activity, address + "/bad.json");
            // A body that fails to parse stores nothing under appListKey and leaves the grid
            // empty.
            assertNull(AlphaStartActivity.loadAppList(activity, AlphaStartActivity.appListKey));
            assertEquals(0, grid(activity).getChildCount());

            AlphaStartActivity.downloadAppList(activity, address + "/apps.json");
            assertEquals("p.two", AlphaStartActivity.appList.get(1).packageName);
            assertEquals("Two", AlphaStartActivity.loadAppList(activity, AlphaStartActivity.appListKey).get(1).label);
            // The grid shows the new list only once the retry has fired within these three
            // seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(2, grid(activity).getChildCount());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
