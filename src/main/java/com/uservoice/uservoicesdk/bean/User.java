/*
 * A user's name and avatar address, read from JSON where the avatar comes under avatar_url.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

public class User {
    private String name;
    @SerializedName("avatar_url") private String avatarUrl;

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
