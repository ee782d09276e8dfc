/*
 * Asks for an OAuth request token with an empty POST; the token arrives in the callback.
 */
package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.bean.Token;

import retrofit.Callback;
import retrofit.http.POST;

public interface UserApi {
    @POST("/api/v1/oauth/request_token.json")
    void getRequestToken(Callback<Token> callback);
}
