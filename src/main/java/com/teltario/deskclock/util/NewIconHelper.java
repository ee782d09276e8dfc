/*
 * Decides whether small "new feature" markers are shown in settings, based on boolean flags kept
 * in default shared preferences. One shared instance serves all callers. getInstance rebinds its
 * static context, preferences and editor on every call, so it must run before the instance methods
 * are used. A flag that was never written reads as false, which leaves the marker visible until
 * updateIconSet records true for its key.
 */
package com.teltario.deskclock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;

import com.teltario.updatesdk.R;
import app.alarm.util.DeviceUtil;

public class NewIconHelper {
    static SharedPreferences mPrefs;
    static SharedPreferences.Editor mEditor;
    private static Context mContext;
    public static String RECORD_SETTINGS = "record_settings";
    public static String RECORD_DATETIME = "record_datetime";
    public static String RECORD_ZENUIFAMILY = "record_zenuifamily";
  
    /**
     * The single shared instance; the private constructor keeps callers going through getInstance,
     * which refreshes the static state.
     */
    public static NewIconHelper newIconHelper = new NewIconHelper();
    private NewIconHelper() {
    }
    public static NewIconHelper getInstance(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mPrefs.edit();
        return newIconHelper;
    }
    public void IsShowNewIconOnSetting(ImageView icon){
        if(icon != null){
            boolean datetime = getIconSet(RECORD_DATETIME);
            // This local is always true, so in both branches visibility depends only on the
            // RECORD_DATETIME flag: set hides the icon, unset shows it.
            boolean zenuifamily = true;
            int isShow = (datetime && zenuifamily)?View.GONE:View.VISIBLE;
            if(DeviceUtil.isCnSku()){
                isShow = (datetime)?View.GONE:View.VISIBLE;
            }
            icon.setVisibility(isShow);
        }
    }
    
    /**
     * Both branches set GONE, so any non-null icon passed here is always hidden.
     */
    public void IsShowNewIconOnSettingOne(ImageView icon){
        if(icon != null){
            if(DeviceUtil.isCnSku()){
                icon.setVisibility(View.GONE);
            }else{
                icon.setVisibility(View.GONE);
            }
        }
    }
    public SpannableString buildIconString(String title) {
        Drawable newfeatureIcon = mContext.getResources().getDrawable(R.drawable.asus_new_feature_icon);
        newfeatureIcon.setBounds(0, 0, newfeatureIcon.getIntrinsicWidth(), newfeatureIcon.getIntrinsicHeight());
        // Two trailing spaces are added, and the last one is covered by the icon span, so one
        // space separates the title from the icon.
        SpannableString span = new SpannableString(title + "  ");
        span.setSpan(new ImageSpan(newfeatureIcon, ImageSpan.ALIGN_BASELINE), span.length() - 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
    public void updateIconSet(String key, boolean isClick) {
        mEditor.putBoolean(key, isClick);
        // apply writes to the in-memory preferences at once and saves to disk in the background.
        mEditor.apply();
    }
    public boolean getIconSet(String key) {
        return mPrefs.getBoolean(key, false);
    }

}
