/*
 * Calls ArticleService.getArticlesList directly, with the device language set to Traditional
 * Chinese (Taiwan), and records the result in its callback. It checks that the service sends a
 * first request in the device language, then a second one in English, and that the list handed
 * back is the English one, with 4 articles. Any failure callback fails the test with the response
 * message.
 */
package com.uservoice.uservoicesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.uservoice.uservoicesdk.FeedbackTesting;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.server.FeedbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleServiceTest {

    @Test
    public void listAsksAgainInEnglishWhenTheDevicesLanguageHasNoArticles() throws Exception {
        FeedbackServer server = FeedbackTesting.server();
        FeedbackTesting.setupFeedback();
        // The zh-rTW qualifier shows up as Language=zh-tw in the first request, as asserted below.
        RuntimeEnvironment.setQualifiers("zh-rTW");
        List<ListArticles> lists = new ArrayList<ListArticles>();

        new ArticleService(RuntimeEnvironment.getApplication()).getArticlesList("DeskClock", "2", null, null,
                new EKMApiCallback<ListArticles>() {
                    @Override
                    public void onSuccess(ListArticles result) {
                        lists.add(result);
                    }

                    @Override
                    public void onFail(Response response) {
                        fail(response.getResponseMessage());
                    }
                });
        // The result arrives asynchronously; await keeps turning the main looper until onSuccess
        // has added it.
        FeedbackTesting.await(() -> !lists.isEmpty());

        assertEquals(4, lists.get(0).getTotal());
        List<String> requests = server.requests();
        // There are exactly two requests: one in the device language, which gives no articles, and
        // one retry in en-us, whose answer carries a total of 4.
        assertEquals(2, requests.size());
        assertTrue(requests.get(0), requests.get(0).contains("Language=zh-tw"));
        assertTrue(requests.get(1), requests.get(1).contains("Language=en-us"));
    }
}
