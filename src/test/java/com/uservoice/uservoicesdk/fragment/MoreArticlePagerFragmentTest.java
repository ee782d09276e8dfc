/*
 * Opens the first article in the feedback screen's portal list, then pages to the next one. For
 * each visible article it checks one read report on the local server, the activity title, and, for
 * the second, the read flag in the SDK's preferences. Each step waits on the server's read count,
 * because the report is sent in the background. The final count for 101 shows that paging away did
 * not report the first article a second time.
 */
package com.uservoice.uservoicesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.uservoice.uservoicesdk.FeedbackTesting;
import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.activity.UserVoiceActivity;
import com.uservoice.uservoicesdk.server.FeedbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreArticlePagerFragmentTest {

    @Test
    public void pagingThroughArticlesReportsReads() throws Exception {
        FeedbackServer server = FeedbackTesting.server();
        UserVoiceActivity activity = FeedbackTesting.openFeedbackScreen();
        ListView list = activity.findViewById(R.id.uv_portal_list);
        FeedbackTesting.await(() -> list.getChildCount() > 0);

        // Clicking list item 0 opens article 101, the first page of the pager.
        list.getChildAt(0).findViewById(R.id.layout).performClick();
        FeedbackTesting.await(() -> server.reads("101") == 1);
        assertEquals("Set an alarm", activity.getTitle().toString());

        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        FeedbackTesting.await(() -> server.reads("102") == 1);
        assertEquals("Snooze an alarm", activity.getTitle().toString());
        // Waiting until the pager holds a single child leaves one articleTitle view, so
        // findViewById cannot return the previous page's title.
        FeedbackTesting.await(() -> pager.getChildCount() == 1);
        assertEquals("Snooze an alarm", ((TextView) pager.findViewById(R.id.articleTitle)).getText().toString());
        assertTrue(UserVoice.getSharedPreferences(activity).getBoolean("read_Alarm_102", false));
        // The read report for 102 carries its id and Field=2 in the query string, which this
        // substring matches.
        assertTrue(server.requests().toString().contains("KB_NO=102&Field=2&"));
        assertEquals(1, server.reads("101"));
    }
}
