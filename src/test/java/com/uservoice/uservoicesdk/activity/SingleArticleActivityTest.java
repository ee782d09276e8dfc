/*
 * Opens the single-article screen through Robolectric, with backend and article ids passed as
 * intent extras. It checks the title, topic and action-bar title that appear once the article
 * loaded from the local FeedbackServer is laid out. The helper open runs the activity's full setup
 * and then waits until the title view exists, so the assertions read a loaded article.
 */
package com.uservoice.uservoicesdk.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.uservoice.uservoicesdk.FeedbackTesting;
import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.server.FeedbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SingleArticleActivityTest {

    private static SingleArticleActivity open(Intent intent) {
        SingleArticleActivity activity = Robolectric.buildActivity(SingleArticleActivity.class, intent).setup().get();
        // setup() returns before the article has loaded, so the title view is looked up again on
        // each looper pass until it appears.
        FeedbackTesting.await(() -> activity.findViewById(R.id.articleTitle) != null);
        return activity;
    }

    /**
     * The cast to Serializable lets one helper take both the BackendId enum and plain string ids;
     * putExtra has no Object overload, so without it this would not compile.
     */
    private static Intent article(Object backend, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), SingleArticleActivity.class)
                .putExtra("backend_id", (java.io.Serializable) backend).putExtra("article_id", id);
    }

    @Test
    public void articleOpensByIdFromEachBackend() throws Exception {
        FeedbackServer server = FeedbackTesting.server();
        FeedbackTesting.setupFeedback();

        SingleArticleActivity zenUI = open(article(UserVoice.BackendId.ZENUI, "1").putExtra("article_type", "faq"));
        assertEquals("Use the alarm clock", ((TextView) zenUI.findViewById(R.id.articleTitle)).getText().toString());
        assertEquals("ZenUI-Clock", zenUI.mArticle.getTopic().getName());
        assertEquals("FAQ", zenUI.getActionBar().getTitle());

        // String backend ids go into the same extra as the enum and are told apart by the topic
        // and title they yield.
        SingleArticleActivity zenCare = open(article("1", "7"));
        assertEquals("Reach customer care", ((TextView) zenCare.findViewById(R.id.articleTitle)).getText().toString());
        assertEquals("CSC-Support", zenCare.mArticle.getTopic().getName());

        SingleArticleActivity ekm = open(article("2", "101"));
        assertEquals("Set an alarm", ((TextView) ekm.findViewById(R.id.articleTitle)).getText().toString());
        // Opening article 101 counts exactly one read on the server; a second fetch of it would
        // make this 2.
        assertEquals(1, server.reads("101"));
    }

    @Test
    public void absentExtrasKeepTheDefaults() throws Exception {
        FeedbackTesting.server();
        FeedbackTesting.setupFeedback();

        // With no backend_id or article_type extra the activity keeps its defaults: article 1
        // still loads with the same title as the ZENUI case, but the action bar says News instead
        // of FAQ.
        SingleArticleActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), SingleArticleActivity.class)
                .putExtra("article_id", "1"));
        assertEquals("Use the alarm clock", ((TextView) activity.findViewById(R.id.articleTitle)).getText().toString());
        assertEquals("News", activity.getActionBar().getTitle());
    }
}
