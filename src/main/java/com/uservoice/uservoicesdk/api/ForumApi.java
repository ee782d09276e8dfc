/*
 * Retrofit interface for forum suggestions and their comments. Reads are GETs with ids in the path
 * and paging and sorting in the query. Writes are form-encoded POSTs whose field names use the
 * bracketed form, such as suggestion[title]. Every method returns void and reports through its
 * Callback.
 */
package com.uservoice.uservoicesdk.api;

import com.google.gson.JsonElement;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ListComments;
import com.uservoice.uservoicesdk.bean.ListSuggestions;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ForumApi {
    @GET("/api/v1/forums/{forum_id}.json")
    void getForum(@Path("forum_id") int forumId, Callback<Forum> callback);

    /**
     * page and perPage pick the slice of results; sort and query filter and order it.
     */
    @GET("/api/v1/forums/{forum_id}/suggestions.json")
    void getForumSuggestions(@Query("page") int page, @Query("per_page") int perPage, @Query("sort") String sort,
            @Query("query") String query, @Path("forum_id") int forumId, Callback<ListSuggestions> callback);

    /**
     * FormUrlEncoded is needed for the Field parameters, which are sent as the request body.
     */
    @FormUrlEncoded
    @POST("/api/v1/forums/{forum_id}/suggestions.json")
    void createSuggestion(@Path("forum_id") int forumId, @Field("suggestion[title]") String title,
            @Field("suggestion[text]") String text, @Field("suggestion[category_id]") int categoryId,
            Callback<JsonElement> callback);

    /**
     * forumId is boxed, so a null leaves forum_id out of the query and the suggestion id alone
     * names the comments.
     */
    @GET("/api/v1/suggestions/{suggestion_id}/comments.json")
    void getComment(@Path("suggestion_id") int suggestionId, @Query("forum_id") Integer forumId,
            @Query("sort") String sort, @Query("page") int page, @Query("per_page") int perPage,
            Callback<ListComments> callback);

    @FormUrlEncoded
    @POST("/api/v1/forums/{forum_id}/suggestions/{suggestion_id}/comments.json")
    void createComment(@Path("forum_id") int forumId, @Path("suggestion_id") int suggestionId,
            @Field("comment[text]") String text, Callback<JsonElement> callback);

    /**
     * subscribe true starts watching the suggestion; false stops it.
     */
    @FormUrlEncoded
    @POST("/api/v1/forums/{forum_id}/suggestions/{suggestion_id}/watch.json")
    void subscribeSuggestion(@Path("forum_id") int forumId, @Path("suggestion_id") int suggestionId,
            @Field("subscribe") boolean subscribe, Callback<JsonElement> callback);
}
