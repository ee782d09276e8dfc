package com.uservoice.uservoicesdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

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
        FeedbackServer server = FeedbackServer.start(Uri.parse(app.getString(R.string.uv_site)).getPort());
        server.clear();
        return server;
    }

    /** What the app's setupFeedback does. */
    public static void setupFeedback() {
        Application app = RuntimeEnvironment.getApplication();
        UserVoice.init(new Config(app.getString(R.string.uv_site), app.getString(R.string.uv_app_catalog),
                app.getPackageName()), app);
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
