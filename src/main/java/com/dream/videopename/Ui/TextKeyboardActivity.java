package com.dream.videopename.Ui;

import com.BaseActivity;

/** Stand-in until issue 6. */
public class TextKeyboardActivity extends BaseActivity {
}
