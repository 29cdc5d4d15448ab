/*
 * Lets every screen share one navigation fade.
 */
package com;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Called by a screen right after it starts another one or finishes: fades between the two.
     */
    public final void afterNavigate() {
        // Uses the platform's stock fade animations for the incoming and outgoing screens.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
