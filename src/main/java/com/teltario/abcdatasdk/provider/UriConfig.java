package com.teltario.abcdatasdk.provider;

import android.content.Context;

/**
 * The collection provider's authority, the app's package name + ".abcdatasdk" (as in the
 * manifest), and the length of its URI prefix "content://authority/".
 */
public class UriConfig {
    private static UriConfig instance;
    private final String authority;

    private UriConfig(String authority) {
        this.authority = authority;
    }

    public static synchronized UriConfig getInstance(Context context) {
        if (instance == null) {
            instance = new UriConfig(context.getPackageName() + ".abcdatasdk");
        }
        return instance;
    }

    public String getAuthority() {
        return authority;
    }

    public int getPrefixLength() {
        return ("content://" + authority + "/").length();
    }
}
