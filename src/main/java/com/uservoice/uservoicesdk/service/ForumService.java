/*
 * Calls the forum and user endpoints to read forums, suggestions and comments, and to create
 * suggestions, comments and subscriptions. Write actions go through login, which reuses a cached
 * token or requests a new one. After a successful login, a token-built instance replaces the
 * shared forumApi before the action runs. Every forum call goes through getForumApiService, so it
 * uses whichever instance was set last; without a login, that is a lazily created instance built
 * without a token. Login failures are not reported, and the action still runs.
 */
package com.uservoice.uservoicesdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.uservoice.uservoicesdk.api.ForumApi;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.api.UserApi;
import com.uservoice.uservoicesdk.bean.Comment;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ListComments;
import com.uservoice.uservoicesdk.bean.ListSuggestions;
import com.uservoice.uservoicesdk.bean.Token;
import com.uservoice.uservoicesdk.bean.Topic;
import com.uservoice.uservoicesdk.util.UserAccountUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForumService extends BaseService {

    private UserApi userApi;
    private ForumApi forumApi;
    private ForumApi cacheForumApi;

    public ForumService(Context context) {
        super(context);
    }

    /**
     * Three outcomes. A cached token for this email and name is installed and callback runs at
     * once. Otherwise, a non-empty email is saved and a token is requested asynchronously. With no
     * email and no token, callback runs right away with the current forumApi.
     */
    public void login(String email, String name, Runnable callback) {
        // Null becomes "" so that the token lookup and the saved name never see null.
        if (name == null) name = "";

        Token token = UserAccountUtils.getCacheToken(getContext(), email, name);
        if (token != null) {
            LoginSuccess(email, name, token);
            callback.run();
        } else if (!TextUtils.isEmpty(email)) {
            UserAccountUtils.saveEmailAndName(getContext(), email, name);
            LoginFromWeb(email, name, callback);
        } else {
            callback.run();
        }
    }

    private void LoginFromWeb(final String email, final String name, final Runnable callback) {
        Callback<Token> callbackToken = new Callback<Token>() {
            @Override
            public void success(Token token, Response response) {
                // Copies the API key into the SSO access-token field before the token is saved and
                // used.
                token.setApiAccessTokenFromSSO(token.getApiKey());
                LoginSuccess(email, name, token);
                callback.run();
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure still runs callback, so the queued action goes ahead with whatever
                // forumApi already exists.
                callback.run();
            }
        };

        getUserApiService().getRequestToken(callbackToken);
    }


    private void LoginFromCache(final Runnable callback) {
        // Replays login with the email and name stored by an earlier login; with no stored email
        // and no cached token, this ends in the branch that just runs callback.
        String email = UserAccountUtils.getEMail(getContext());
        String name = UserAccountUtils.getName(getContext());

        login(email, name, callback);
    }

    /**
     * Saves the token and replaces forumApi, so every later getForumApiService call uses this
     * token-built instance, which is built without the error handler.
     */
    final void LoginSuccess(String email, String name, Token token) {
        UserAccountUtils.saveToken(getContext(), email, name, token);

        forumApi = ServiceGenerator.createService(getContext(), false, ForumApi.class, token);
    }

    public void getForum(int forumId, Callback<Forum> callback) {
        getForumApiService().getForum(forumId, callback);
    }

    /**
     * Requests page 1 with one suggestion per page and reports only the list total: a forum with
     * 37 suggestions yields 37.
     */
    public void getForumSuggestionCounter(int forumId, Callback<Integer> callback) {
        Callback<ListSuggestions> listSuggestionsCallback = new Callback<ListSuggestions>() {
            @Override
            public void success(ListSuggestions listSuggestions, Response response) {
                callback.success(listSuggestions.getTotal(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        };

        getForumApiService().getForumSuggestions(1, 1, null, null, forumId, listSuggestionsCallback);
    }

    public void getForumSuggestions(final int page, final int perPage, final String sort, final String query, final int forumId, final Callback<ListSuggestions> callback) {

        // Runs after LoginFromCache, so the suggestions request uses a token-built ForumApi
        // whenever stored credentials allow it.
        Runnable runnable = () -> getForumApiService().getForumSuggestions(page, perPage, sort, query, forumId, callback);
        LoginFromCache(runnable);
    }

    public void getForumSuggestions(final int page, final int perPage, final String sort, final int forumId, final Callback<ListSuggestions> callback) {
        getForumSuggestions(page, perPage, sort, null, forumId, callback);
    }

    public void createSuggestion(String email, String name, int forumId, final Topic.Category category, final String title, final String subject, final Callback<JsonElement> callback) {
        login(email, name, () -> {
            getForumApiService().createSuggestion(forumId, title, subject, category.getId(), callback);
        });
    }

    public void getSuggestionComments(int suggestionId, int page, int perPage, Callback<ListComments> callback) {
        getSuggestionComments(suggestionId, null, null, page, perPage, callback);
    }

    public void getSuggestionComments(int suggestionId, int forumId, int page, int perPage, Callback<ListComments> callback) {
        getSuggestionComments(suggestionId, forumId, null, page, perPage, callback);
    }


    /**
     * forumId is an Integer so that the overloads above can pass null when no forum is given; sort
     * may be null too.
     */
    public void getSuggestionComments(int suggestionId, Integer forumId, String sort, int page, int perPage, Callback<ListComments> callback) {
        getForumApiService().getComment(suggestionId, forumId, sort, page, perPage, callback);
    }

    public void createComment(final String email, final String name, final int forumId, final int suggestionId, final String text, final Callback<Comment> callback) {

        login(email, name, () -> {
            Callback<JsonElement> callbackResult = new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonObject, Response response) {
                    // Parses the response's comment member into a Comment with dates in yyyy/MM/dd
                    // HH:mm:ss Z; a body without that member yields null.
                    callback.success(new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss Z").create().fromJson(jsonObject.getAsJsonObject().get("comment"), Comment.class), response);
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.failure(error);
                }
            };

            getForumApiService().createComment(forumId, suggestionId, text, callbackResult);
        });
    }

    public void subscribeSuggestion(final String email, final String name, final int forumId, final int suggestionId, final boolean isSubscribe, final Callback<JsonElement> callback) {

        login(email, name, () -> {
            getForumApiService().subscribeSuggestion(forumId, suggestionId, isSubscribe, callback);
        });
    }

    public void CancelSubscribeSuggestion(final String email, final String name, final int forumId, final int suggestionId) {

        // Both outcomes are ignored, so the unsubscribe gives no result to the caller.
        Callback<JsonElement> callbackResult = new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonObject, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        };

        // isSubscribe false asks for an unsubscribe, after the same login step as the other write
        // actions.
        subscribeSuggestion(email, name, forumId, suggestionId, false, callbackResult);
    }

    final ForumApi getForumApiService() {
        // Creates a token-less ForumApi only when no login has installed one yet.
        if (forumApi == null) {
            forumApi = ServiceGenerator.createService(getContext(), false, ForumApi.class, getErrorHandler());
        }

        return forumApi;
    }

    final UserApi getUserApiService() {
        // Created once and reused for token requests.
        if (userApi == null) {
            userApi = ServiceGenerator.createService(getContext(), false, UserApi.class, getErrorHandler());
        }

        return userApi;
    }

}
