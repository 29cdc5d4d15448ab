package com.dream.videopename.VideoTrim.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in until issue 5. */
public class TimeLineView extends View {
    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(Uri uri) {
        throw new UnsupportedOperationException("issue 5");
    }
}
