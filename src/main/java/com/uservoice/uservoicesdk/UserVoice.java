package com.uservoice.uservoicesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.uservoice.uservoicesdk.activity.UserVoiceActivity;
import com.uservoice.uservoicesdk.api.EKMApiConfig;
import com.uservoice.uservoicesdk.api.UserVoiceZenCareApiConfig;
import com.uservoice.uservoicesdk.api.UserVoiceZenUIApiConfig;

/**
 * The SDK's entry: its configuration, its back ends' addresses and the feedback screen.
 */
public class UserVoice {
    private static final String PREFERENCES = "uservoice_sdk";
    private static final String VERSION = "1.0.0";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_ARTICLE_LANGUAGE = "article_language";

    public enum ArticleType {
        FAQ, NEWS
    }

    public enum BackendId {
        ZENUI, ZENCARE, EKM
    }

    private static Config sConfig;
    private static Context sContext;
    private static boolean sDevelopMode;

    /**
     * Configures the SDK for the host app; the config is kept so that a restored process finds it again.
     */
    public static void init(Config config, Context context) {
        sConfig = config;
        sContext = context.getApplicationContext();
        setupBackends(config.getSite());
        getSharedPreferences(context).edit().putString(KEY_CONFIG, new Gson().toJson(config)).apply();
    }

    /**
     * Without a config in memory, takes back the last one given to init; without any, the back ends get the
     * SDK's default address.
     */
    public static void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
        if (sConfig == null) {
            String json = getSharedPreferences(context).getString(KEY_CONFIG, null);
            if (json != null) {
                init(new Gson().fromJson(json, Config.class), context);
            } else {
                sContext = context.getApplicationContext();
                setupBackends(context.getString(R.string.uv_site));
            }
        }
    }

    private static void setupBackends(String site) {
        UserVoiceZenUIApiConfig.API_URL = site + "/zenui";
        UserVoiceZenCareApiConfig.API_URL = site + "/zencare";
        EKMApiConfig.setBaseUrl(site + "/ekm");
    }

    public static Config getConfig() {
        return sConfig;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Opens the feedback screen: the FAQ of the app's catalogue, with search and the contact form.
     */
    public static void launchUserVoice(Context context) {
        Intent intent = new Intent(context, UserVoiceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void pushFragment(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit,
                        R.anim.activity_close_enter, R.anim.activity_close_exit)
                .replace(R.id.container, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName()).commit();
    }

    public static void markArticleRead(Context context, String topic, String articleId, boolean read) {
        getSharedPreferences(context).edit().putBoolean("read_" + topic + "_" + articleId, read).apply();
    }

    public static String getPreferredArticleLanguage(Context context) {
        return getSharedPreferences(context).getString(KEY_ARTICLE_LANGUAGE, null);
    }

    public static void enableDevelopMode(boolean enable) {
        sDevelopMode = enable;
    }

    /**
     * Draft articles are listed in develop mode only.
     */
    public static boolean areDraftKbShowed() {
        return sDevelopMode;
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
