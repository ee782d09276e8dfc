/*
 * Holds OAuth credentials, either parsed by Gson or built from a known token and secret.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * An OAuth token pair; a user's token also carries the API key it was issued for.
 */
public class Token {
    @SerializedName("oauth_token") private String oauthToken;
    @SerializedName("oauth_token_secret") private String oauthTokenSecret;
    @SerializedName("api_key") private String apiKey;
    @SerializedName("api_access_token") private String apiAccessToken;

    /**
     * Sets only the token pair; apiKey and apiAccessToken stay null until parsing or the SSO
     * setter fills them.
     */
    public Token(String oauthToken, String oauthTokenSecret) {
        this.oauthToken = oauthToken;
        this.oauthTokenSecret = oauthTokenSecret;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public String getOauthTokenSecret() {
        return oauthTokenSecret;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * The only place apiAccessToken is set after construction.
     */
    public void setApiAccessTokenFromSSO(String apiAccessToken) {
        this.apiAccessToken = apiAccessToken;
    }
}
