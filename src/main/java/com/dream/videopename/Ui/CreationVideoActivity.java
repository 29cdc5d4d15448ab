package com.dream.videopename.Ui;

import com.BaseActivity;

/** Stand-in until issue 7. */
public class CreationVideoActivity extends BaseActivity {
}
