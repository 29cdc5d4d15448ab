package com.dream.videopename.Ui;

import com.BaseActivity;

/** Stand-in until issue 6. */
public class WatermarkVideoActivity extends BaseActivity {
    public static String videoTitle;

    public static void prepareTextEditing(WatermarkVideoActivity activity) {
        throw new UnsupportedOperationException("issue 6");
    }
}
