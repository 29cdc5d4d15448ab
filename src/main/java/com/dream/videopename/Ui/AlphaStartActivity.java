package com.dream.videopename.Ui;

import android.content.Context;

import com.AppInfo;
import com.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/** Stand-in until issue 3. */
public class AlphaStartActivity extends BaseActivity {
    public static List<AppInfo> appList = new ArrayList<>();
    public static List<AppInfo> defaultAppList = new ArrayList<>();
    public static String appListKey = "appList";

    public static List<AppInfo> loadAppList(Context context, String key) {
        throw new UnsupportedOperationException("issue 3");
    }
}
