package com.teltario.deskclock;

import android.app.Activity;
import android.os.Bundle;

/**
 * Invisible activity that turns the screen on over the lock screen when the alarm may not show a
 * full-screen intent, so the heads-up alarm notification is seen; it closes once it is shown.
 */
public class TransparentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowWhenLocked(true);
        setTurnScreenOn(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }
}
