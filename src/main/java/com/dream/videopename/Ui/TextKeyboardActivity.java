/*
 * Prefills an EditText with the static editingText, which WatermarkVideoActivity sets before
 * launching this screen. On Done it returns the field's text, which that screen reads for request
 * code 999.
 */
package com.dream.videopename.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.BaseActivity;
import com.dream.videopename.R;

/**
 * Edits the text of the box being edited on the watermark screen; Done returns the new text as the extra "text".
 */
public class TextKeyboardActivity extends BaseActivity {
    EditText textField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textkeyboard);
        textField = (EditText) findViewById(R.id.edittext);
        // Read once at creation, so prepareTextEditing must run before this screen starts.
        textField.setText(WatermarkVideoActivity.editingText);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.done) {
            setResult(RESULT_OK, new Intent().putExtra("text", textField.getText().toString()));
            finish();
        }
        // Every item is reported as handled; only Done acts.
        return true;
    }
}
