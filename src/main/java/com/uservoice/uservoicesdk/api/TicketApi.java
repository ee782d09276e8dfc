/*
 * Creates a support ticket: the map becomes the request body through the adapter's converter, and
 * the reply comes back as raw JSON.
 */
package com.uservoice.uservoicesdk.api;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface TicketApi {
    @POST("/api/v1/tickets.json")
    void createTicket(@Body Map<String, Object> ticket, Callback<JsonElement> callback);
}
