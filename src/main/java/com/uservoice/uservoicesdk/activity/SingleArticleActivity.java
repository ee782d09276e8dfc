/*
 * Shows one help article in a fragment, fetched from a backend chosen by intent extras. onCreate
 * picks the action-bar colour and theme and reads the backend id, article id, article type and
 * return-to-app flag. It then either reuses an article restored from saved state or asks
 * ArticleService for it. The fetch callbacks in this package write mArticle and call startFragment
 * only when mActive is set, and onStart and onStop keep that flag current.
 */
package com.uservoice.uservoicesdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.UserVoice.ArticleType;
import com.uservoice.uservoicesdk.UserVoice.BackendId;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.Topic;
import com.uservoice.uservoicesdk.fragment.ArticleFragment;
import com.uservoice.uservoicesdk.ga.GAManager;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.LogUtils;
import com.uservoice.uservoicesdk.util.Utils;

public class SingleArticleActivity extends FragmentActivity {
    public static final String KEY_BACK_TO_AP = "back_to_ap";
    private static final String TAG = SingleArticleActivity.class.getSimpleName();

    private String mArticleId;
    private UserVoice.ArticleType mArticleType = UserVoice.ArticleType.FAQ;
    private UserVoice.BackendId mBackendId;
    private boolean mBackToAP;

    /**
     * True between onStart and onStop. The fetch callbacks check it, so a result that arrives
     * while the activity is stopped is only stored and is not committed as a fragment transaction.
     */
    boolean mActive;

    /**
     * Written by the fetch callbacks and saved in onSaveInstanceState.
     */
    Article mArticle;

    private ArticleService mArticleService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UserVoice.onRestoreInstanceState(this, savedInstanceState);
        int actionbarColor = Color.parseColor("#ff8400");
        // With no SDK config, the colour comes from this activity's manifest meta-data, where
        // primary_color holds a colour resource id. A missing bundle, key or resource throws, and
        // the colour falls back to the same default as above.
        if (UserVoice.getConfig() != null) {
            actionbarColor = UserVoice.getConfig().getActionBarColor();
        } else {
            try {
                ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
                Bundle bundle = activityInfo.metaData;
                int primaryColor = bundle.getInt("primary_color");
                actionbarColor = getResources().getColor(primaryColor);
            } catch (Exception e) {
                e.printStackTrace();
                actionbarColor = Color.parseColor("#ff8400");
            }
        }
        // Below API 21, a colour that is not close to white gets the plain SDK theme; otherwise
        // the Light variant is used. Both setTheme calls come before super.onCreate and
        // setContentView, so the theme applies to the inflated layout.
        if (Build.VERSION.SDK_INT < 21 && !Utils.isSimilarToWhite(actionbarColor)) {
            setTheme(R.style.uf_UserVoiceSDKTheme);
        } else {
            setTheme(R.style.uf_UserVoiceSDKTheme_Light);
        }
        Utils.setupWindowTranslucentStatus(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uv_activity_uservoice);
        setupActionbarBackground(actionbarColor);

        Intent data = getIntent();
        // Default when the extra is absent.
        mBackendId = UserVoice.BackendId.ZENUI;
        // An enum extra is cast directly. A string extra makes the cast throw ClassCastException,
        // and the string is then mapped: "0" to ZENUI, "1" to ZENCARE and "2" to EKM, while
        // anything else keeps ZENUI.
        try {
            if (data.hasExtra("backend_id")) mBackendId = (UserVoice.BackendId) data.getSerializableExtra("backend_id");
        } catch (ClassCastException e) {
            String backend = data.getStringExtra("backend_id");
            LogUtils.d(TAG, "Backend id", backend);
            if ("0".equals(backend)) {
                mBackendId = UserVoice.BackendId.ZENUI;
            } else if ("1".equals(backend)) {
                mBackendId = UserVoice.BackendId.ZENCARE;
            } else if ("2".equals(backend)) {
                mBackendId = UserVoice.BackendId.EKM;
            }
        }
        mArticleId = data.getStringExtra("article_id");

        // As with the backend id, an absent extra keeps NEWS; a string extra is matched to
        // "faq" or "news" ignoring case, and any other string keeps NEWS.
        mArticleType = UserVoice.ArticleType.NEWS;
        try {
            if (data.hasExtra("article_type")) mArticleType = (UserVoice.ArticleType) data.getSerializableExtra("article_type");
        } catch (ClassCastException e) {
            String article_type = getIntent().getStringExtra("article_type");
            if ("faq".equalsIgnoreCase(article_type)) {
                mArticleType = UserVoice.ArticleType.FAQ;
            } else if ("news".equalsIgnoreCase(article_type)) {
                mArticleType = UserVoice.ArticleType.NEWS;
            }
        }
        String ap = getIntent().getStringExtra(KEY_BACK_TO_AP);
        // Only a string extra equal to "true", ignoring case, enables the relaunch in
        // onBackPressed; an absent extra gives false.
        mBackToAP = ap == null ? false : Boolean.parseBoolean(ap);
        // An article kept across recreation is reused, so loadArticle shows it without fetching
        // again.
        if (savedInstanceState != null) {
            mArticle = savedInstanceState.getParcelable(Article.class.getName());
        }
        mArticleService = new ArticleService(this);
        setupActionBar();
        loadArticle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the article under the class-name key that onCreate reads back; it is null if no
        // result has arrived yet.
        outState.putParcelable(Article.class.getName(), mArticle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActive = false;
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first. When the back-to-app flag is set, the host app's
        // launch intent is then started in a new task, and nothing is started if the package has
        // no launch intent.
        super.onBackPressed();
        if (mBackToAP) {
            PackageManager pm = getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up button goes through onBackPressed, so it also relaunches the host app when the
        // flag is set.
        case android.R.id.home:
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            if (mArticleType == UserVoice.ArticleType.NEWS) {
                getActionBar().setTitle(R.string.uf_sdk_news);
            } else {
                getActionBar().setTitle(R.string.uf_sdk_faq);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void setupActionbarBackground(int color) {
        View backgroundView = findViewById(R.id.background);
        // A non-zero id means the platform defines windowTranslucentStatus, and the background
        // view behind the status bar is then tinted, with a near-white colour replaced by opaque
        // black.
        int transStatusId = getResources().getIdentifier("windowTranslucentStatus", "attr", "android");
        if (transStatusId != 0) {
            if (Utils.isSimilarToWhite(color)) {
                backgroundView.setBackgroundColor(0xff000000);
            } else {
                backgroundView.setBackgroundColor(color);
            }
        }
        // Below API 21 the action bar takes the chosen colour; from API 21 it is white, which fits
        // the Light theme that onCreate picks for those versions.
        if (Build.VERSION.SDK_INT < 21) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(color));
        } else {
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    private void loadArticle() {
        // ZENUI and ZENCARE both use UVArticleCallback and differ only in the service call and the
        // topic prefix; EKM uses EKMArticleCallback, which does not rename the topic.
        if (mArticle == null) {
            switch (mBackendId) {
            case ZENUI:
                loadUVArticle(true);
                break;
            case ZENCARE:
                loadUVArticle(false);
                break;
            case EKM:
                loadEKMArticle();
                break;
            default:
                break;
            }
        } else {
            startFragment();
        }
    }

    private void loadUVArticle(final boolean isZenUI) {
        UVArticleCallback callback = new UVArticleCallback(this, isZenUI);
        if (isZenUI) {
            mArticleService.getUVZenUIArticle(mArticleId, callback);
        } else {
            mArticleService.getUVZenCareArticle(mArticleId, callback);
        }
    }

    private void loadEKMArticle() {
        EKMArticleCallback callback = new EKMArticleCallback(this);
        mArticleService.getArticleAndReportRead(mArticleId, "2,3,4,5,7,9,10,17", null, callback);
    }

    final void startFragment() {
        // Read tracking, both analytics and markArticleRead, runs only when the article has a
        // topic. It uses the topic name, which for UV articles already carries the ZenUI- or CSC-
        // prefix.
        if (mArticle.getTopic() != null) {
            GAManager.FAQ.Read(this, mArticle.getTopic().getName(), mArticleId);
            UserVoice.markArticleRead(this, mArticle.getTopic().getName(), mArticleId, true);
        }

        // Replaces the container's fragment with custom open and close animations and tags it with
        // the fragment class name.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
                .replace(R.id.container, ArticleFragment.getInstance(mArticle, mArticleType), ArticleFragment.class.getName())
                .commit();
    }

    /**
     * Prefixes the topic name and creates an empty topic when the article has none. For example, a
     * topic named Battery becomes ZenUI-Battery for ZenUI, and a missing or empty name becomes
     * just CSC- for ZenCare. A null article is left alone.
     */
    final void updateTopicName(Article article, boolean isZenUI) {
        if (article != null) {
            Topic topic = article.getTopic();
            if (topic == null) {
                topic = new Topic();
                article.setTopic(topic);
            }
            String name = topic.getName();
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            if (isZenUI) {
                name = "ZenUI-" + name;
            } else {
                name = "CSC-" + name;
            }
            topic.setName(name);
        }
    }

}
