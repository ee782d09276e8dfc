package com.uservoice.uservoicesdk.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Locale;

public class Suggestion {
    private String title;
    private String text;
    @SerializedName("created_at") private Date createdAt;
    @SerializedName("creator") private User creater;
    @SerializedName("comments_count") private int commentsCount;
    @SerializedName("subscriber_count") private int subscriberCount;
    private Status status;
    private Response response;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public User getCreater() {
        return creater;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getSubscriberCount() {
        return subscriberCount;
    }

    public Status getStatus() {
        return status;
    }

    public Response getResponse() {
        return response;
    }

    /**
     * The status name in the app's language where it has a string named uv_status_ and the name in lower case
     * with underscores; else the name as the server gives it.
     */
    public static String getTranslationStatus(Context context, String status) {
        String key = "uv_status_" + status.toLowerCase(Locale.US).replaceAll("\\W+", "_");
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? status : context.getString(id);
    }
}
