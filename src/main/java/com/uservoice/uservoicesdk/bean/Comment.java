package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A comment on a suggestion; two comments are the same when their ids are.
 */
public class Comment {
    private int id;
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

    @Override
    public boolean equals(Object o) {
        return o instanceof Comment && id == ((Comment) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
