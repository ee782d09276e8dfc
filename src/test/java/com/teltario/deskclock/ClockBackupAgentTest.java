/*
 * Checks that once a restore finishes, the backup agent sets both animated-icon flags in the theme
 * preferences back to true, even when the restored values were false.
 */
package com.teltario.deskclock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClockBackupAgentTest {

    @Test
    public void finishedRestoreWorksTheAnimatedIconStateOutAgain() throws InterruptedException {
        // the icon state as restored from another device
        SharedPreferences theme = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.teltario.deskclock_theme", Context.MODE_PRIVATE);
        // commit writes both flags at once, so the agent starts from two false values.
        theme.edit().putBoolean("anim_icon_status", false).putBoolean("anim_icon_status_theme", false).commit();

        Robolectric.setupBackupAgent(ClockBackupAgent.class).onRestoreFinished();
        // The flag is not assumed to change at once: this polls up to 50 times, about five
        // seconds, idling the main looper each round.
        for (int i = 0; i < 50 && !theme.getBoolean("anim_icon_status", false); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(theme.getBoolean("anim_icon_status", false));
        assertTrue(theme.getBoolean("anim_icon_status_theme", false));
    }
}
