package com.uservoice.uservoicesdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.more.DeskClockApplication;
import com.uservoice.uservoicesdk.activity.UserVoiceActivity;
import com.uservoice.uservoicesdk.server.FeedbackServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The stand-in server at the SDK's address, the feedback screen as the app configures it, and waiting for answers. */
public final class FeedbackTesting {

    public static FeedbackServer server() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        FeedbackServer server = FeedbackServer.start(0);
        server.clear();
        PrefsUtil.getDefaultSharedPreferences(app).edit().putString("uv_site", server.baseUrl()).commit();
        return server;
    }

    /** The app's own feedback set-up. */
    public static void setupFeedback() {
        DeskClockApplication.setupFeedback(RuntimeEnvironment.getApplication());
    }

    public static UserVoiceActivity openFeedbackScreen() {
        setupFeedback();
        return Robolectric.buildActivity(UserVoiceActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, while the server and background threads answer. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
