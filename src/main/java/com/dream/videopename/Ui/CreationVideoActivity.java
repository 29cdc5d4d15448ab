package com.dream.videopename.Ui;

import android.content.Context;
import android.os.Environment;

import com.BaseActivity;

import java.io.File;

/** Stand-in until issue 7. */
public class CreationVideoActivity extends BaseActivity {

    /**
     * The app's output folder: the watermark screen saves into it and this screen lists it.
     */
    public static File outputDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        return dir;
    }
}
