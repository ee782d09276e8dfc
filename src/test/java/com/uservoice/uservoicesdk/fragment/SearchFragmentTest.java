/*
 * Opens search from the feedback screen's menu, submits a query that matches two articles and one
 * that matches none, and checks the result adapter and the empty view. Every step waits by polling
 * the fragment's fields, because the fragment swap, the search view and the results each arrive
 * only after the looper turns or the server answers.
 */
package com.uservoice.uservoicesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.uservoice.uservoicesdk.FeedbackTesting;
import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.activity.UserVoiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void searchListsMatchesAndSaysWhenThereAreNone() throws Exception {
        FeedbackTesting.server();
        UserVoiceActivity activity = FeedbackTesting.openFeedbackScreen();
        shadowOf(activity).clickMenuItem(R.id.uv_action_portal_search);
        // The menu click replaces the fragment in the container, so the test waits until that
        // fragment is a SearchFragment before casting.
        FeedbackTesting.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchFragment);
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        FeedbackTesting.await(() -> search.mSearchView != null);

        // Submitting "alarm" should list exactly the two alarm articles, in the order asserted
        // below.
        search.mSearchView.setQuery("alarm", true);
        FeedbackTesting.await(() -> search.mSearchAdapter.getCount() == 2);
        assertEquals("Set an alarm", search.mSearchAdapter.getItem(0).getTitle());
        assertEquals("Snooze an alarm", search.mSearchAdapter.getItem(1).getTitle());

        search.mSearchView.setQuery("xylophone", true);
        TextView empty = activity.findViewById(android.R.id.empty);
        // mIsArticlesDataReady is awaited along with the empty view, so the count of 0 is read
        // after the answer to "xylophone" and not before the search has finished.
        FeedbackTesting.await(() -> search.mIsArticlesDataReady && empty.getVisibility() == View.VISIBLE);
        assertEquals(0, search.mSearchAdapter.getCount());
        assertEquals("No articles found for \"xylophone\"", empty.getText().toString());
    }
}
