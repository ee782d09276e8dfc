package com.uservoice.uservoicesdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Token;

/**
 * The user's e-mail and name as last given, and the token signed in with for each e-mail and name.
 */
public class UserAccountUtils {
    private static final String KEY_EMAIL = "email";
    private static final String KEY_NAME = "name";

    public static String getEMail(Context context) {
        return UserVoice.getSharedPreferences(context).getString(KEY_EMAIL, null);
    }

    public static String getName(Context context) {
        return UserVoice.getSharedPreferences(context).getString(KEY_NAME, null);
    }

    public static void saveEmailAndName(Context context, String email, String name) {
        UserVoice.getSharedPreferences(context).edit().putString(KEY_EMAIL, email).putString(KEY_NAME, name).apply();
    }

    public static void saveToken(Context context, String email, String name, Token token) {
        UserVoice.getSharedPreferences(context).edit().putString(tokenKey(email, name), new Gson().toJson(token)).apply();
    }

    /** The token signed in with for this e-mail and name, or null. */
    public static Token getCacheToken(Context context, String email, String name) {
        String json = UserVoice.getSharedPreferences(context).getString(tokenKey(email, name), null);
        return json == null ? null : new Gson().fromJson(json, Token.class);
    }

    private static String tokenKey(String email, String name) {
        return "token_" + email + "_" + name;
    }
}
