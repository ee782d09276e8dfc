package com.uservoice.uservoicesdk.service;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.google.gson.JsonElement;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.api.TicketApi;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.LocalAttachment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Tickets for the contact form: loads the client config as soon as it is made, gives the ticket form of a
 * forum, and sends tickets.
 */
public class TicketService extends BaseService {
    private ClientConfig mConfig;

    public TicketService(Context context, final ClientConfig.Callback callback) {
        super(context);
        new ClientConfigService(context).getClientConfig(new Callback<ClientConfig>() {
            @Override
            public void success(ClientConfig config, Response response) {
                mConfig = config;
                callback.success(config, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        }, false);
    }

    /** The form of the forum's tickets: the client config's custom fields, once the forum is found. */
    public void getTicketForm(int forumId, final TicketFormCallback callback) {
        new ForumService(getContext()).getForum(forumId, new Callback<Forum>() {
            @Override
            public void success(Forum forum, Response response) {
                callback.config = mConfig;
                callback.deliver(true);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.deliver(false);
            }
        });
    }

    public void createTicket(String email, String name, String message, List<LocalAttachment> attachments,
            Map<String, String> customFields, Callback<JsonElement> callback) {
        Map<String, Object> ticket = new HashMap<String, Object>();
        ticket.put("message", message);
        ticket.put("custom_field_values", customFields);
        ticket.put("attachments", attachments);
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("email", email);
        body.put("display_name", name);
        body.put("ticket", ticket);
        ServiceGenerator.createService(getContext(), false, TicketApi.class, getErrorHandler()).createTicket(body, callback);
    }

    /**
     * Hears whether a ticket form could be had: case2 with config set when it could, case1 when not; neither
     * once the screen has gone.
     */
    public static abstract class TicketFormCallback {
        public ClientConfig config;
        private final Fragment mFragment;
        private final Activity mActivity;

        public TicketFormCallback(Fragment fragment, Activity activity) {
            mFragment = fragment;
            mActivity = activity;
        }

        public abstract void case1(TicketFormCallback callback);

        public abstract void case2(TicketFormCallback callback);

        final void deliver(boolean found) {
            if (mFragment.isAdded() && !mActivity.isFinishing()) {
                if (found) {
                    case2(this);
                } else {
                    case1(this);
                }
            }
        }
    }
}
