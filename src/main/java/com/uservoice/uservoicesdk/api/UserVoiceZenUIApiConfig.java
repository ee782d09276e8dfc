package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.bean.Token;

/**
 * The ZenUI article server; its address comes from the SDK's config (UserVoice.init). No signing keys ship with
 * the app: the empty pair leaves requests unsigned.
 */
public class UserVoiceZenUIApiConfig {
    public static String API_URL;
    public static final Token TOKEN = new Token("", "");
}
