/*
 * Requests the client configuration; the reply arrives asynchronously in the callback.
 */
package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.bean.ClientConfig;

import retrofit.Callback;
import retrofit.http.GET;

public interface ClientConfigApi {
    @GET("/api/v1/client.json")
    void getConfig(Callback<ClientConfig> callback);
}
