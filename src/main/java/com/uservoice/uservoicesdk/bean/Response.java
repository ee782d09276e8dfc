/*
 * Holds an admin response as Gson fills it from JSON. The server's created_at and creator keys
 * land in createdAt and creater.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The admin's response to a suggestion.
 */
public class Response {
    private String text;
    @SerializedName("created_at") private Date createdAt;
    @SerializedName("creator") private User creater;

    public String getText() {
        return text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public User getCreater() {
        return creater;
    }
}
