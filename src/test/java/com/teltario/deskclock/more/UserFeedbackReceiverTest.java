/*
 * Sends an explicit broadcast to UserFeedbackReceiver, waits until an activity start is recorded
 * and builds the started UserVoiceActivity. It then waits for the portal list to hold four
 * articles served by FeedbackTesting.server() and checks the first and last titles and that the
 * server saw a knowledge-base list request filtered to the DeskClock catalogue.
 */
package com.teltario.deskclock.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.teltario.deskclock.R;
import com.uservoice.uservoicesdk.FeedbackTesting;
import com.uservoice.uservoicesdk.activity.UserVoiceActivity;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.server.FeedbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserFeedbackReceiverTest {
    @Test
    public void feedbackBroadcastOpensTheFaqOfTheAppsCatalogue() throws Exception {
        // The server is set up before the broadcast so the requests the activity makes go to it.
        FeedbackServer server = FeedbackTesting.server();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, UserFeedbackReceiver.class));
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        FeedbackTesting.await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UserVoiceActivity.class.getName(), started.getComponent().getClassName());
        UserVoiceActivity activity = Robolectric.buildActivity(UserVoiceActivity.class, started).setup().get();
        ListView list = activity.findViewById(R.id.uv_portal_list);
        // The adapter arrives asynchronously, so the wait checks it is non-null before reading its
        // count.
        FeedbackTesting.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("Set an alarm", ((Article) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Start a timer", ((Article) list.getAdapter().getItem(3)).getTitle());
        // Matches the request path and query in the string form of the recorded requests.
        assertTrue(server.requests().toString().contains("/ekm/kb/list?App_Catalog=DeskClock"));
    }
}
