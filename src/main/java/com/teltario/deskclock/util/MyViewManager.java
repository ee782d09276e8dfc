/*
 * Sets up activity windows and action bars so content on older Android versions does not sit under
 * a translucent status bar. Both entry points first fix the screen orientation and configure the
 * action bar. Below API 21 they then size and colour a spacer above the content to match the
 * status bar, plus the action bar when there is one. setCommonView works on a spacer view already
 * in the layout, while setPrefView wraps a freshly inflated preference layout in a new vertical
 * container with its own spacer. The wrapper and spacer are kept in static fields shared by every
 * caller.
 */
package com.teltario.deskclock.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.deskclock.ColorfulLinearLayout;
import com.teltario.updatesdk.R;

public class MyViewManager {
    /**
     * Holds the most recent wrapper built by updateColorfulBarPref; it stays null until a
     * translucent preference screen is first set up, so earlier inflations get a null root.
     */
    private static ColorfulLinearLayout mLinearLayout = null;
    private static TextView mColorFulTv = null;

    // Common setting when enter (floating) activity
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setCommonView(Activity activity) {
        setScreenOrientation(activity);
        if (activity.getActionBar() != null) {
            setActionBarType(activity.getActionBar());
            // The colorful_txt view must exist in the activity's layout, because both branches
            // dereference it without a null check.
            if (!isColorfulTextViewNeed()) {
                activity.findViewById(R.id.colorful_txt).setVisibility(View.GONE);
            } else {
                updateColorfulBar((TextView) activity.findViewById(R.id.colorful_txt), activity.getApplicationContext(), activity.getWindow(), true);
            }
        } else {
            if (!isColorfulTextViewNeed()) {
                activity.findViewById(R.id.colorful_txt).setVisibility(View.GONE);
            } else {
                updateColorfulBar((TextView) activity.findViewById(R.id.colorful_txt), activity.getApplicationContext(), activity.getWindow(), false);
            }
        }
    }

    // Setting when enter preference activity
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static View setPrefView(Activity activity, int layoutResID) {
        setScreenOrientation(activity);
        setActionBarType(activity.getActionBar());
        // attachToRoot is false, so the view is not added here; updateColorfulBarPref adds it to
        // the wrapper later.
        View view = activity.getLayoutInflater().inflate(layoutResID, mLinearLayout, false);
        if (isColorfulTextViewNeed()) {
            view = updateColorfulBarPref(activity.getApplicationContext(), activity.getWindow(), view);
        }
        return view;
    }

    public static void setScreenOrientation(Activity activity) {
        // R.bool.isN7 is a resource flag, so its value can differ by device configuration; true
        // leaves orientation to the system, false locks portrait.
        if (activity.getResources().getBoolean(R.bool.isN7)) {
            // Screen orientation is set by system
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            // Lock screen orientation
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private static void setActionBarType(ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * Only a window with FLAG_TRANSLUCENT_STATUS draws under the status bar, so only then does the
     * spacer need a height and colour; otherwise it is removed from the layout.
     */
    private static void updateColorfulBar(TextView colorfulTv, Context context, Window win, boolean hasActionBar) {
        if (!isTranslucent(win)) {
            // Colorful Bar is handled by the system, remove "colorful_txt".
            colorfulTv.setVisibility(View.GONE);
        } else {
            // Colorful Bar is not handled by the system and we have to handle this by ourselves. 
            if (hasActionBar) {
                // The action bar also overlaps the content in this case, so the spacer covers both
                // bars, e.g. 25 px status bar plus 56 px action bar gives 81 px.
                colorfulTv.setHeight(getStatusBarHeight(context) + getActionBarHeight(context));
            } else {
                colorfulTv.setHeight(getStatusBarHeight(context));
            }
            colorfulTv.setBackgroundColor(context.getResources().getColor(R.color.activity_bg_color));
        }
    }

    /**
     * Returns either the view unchanged or a vertical container that holds a
     * status-bar-plus-action-bar spacer above it; the caller must use the returned view in place
     * of its own.
     */
    private static View updateColorfulBarPref(Context context, Window win, View view) {
        if (isTranslucent(win)) {
            // Colorful Bar is not handled by the system and we have to handle this by ourselves. 
            // Re-new colorful linear layout and text view
            mLinearLayout = null;
            mColorFulTv = null;

            if (mLinearLayout == null) {
                mLinearLayout = new ColorfulLinearLayout(context);
                mLinearLayout.setOrientation(LinearLayout.VERTICAL);
            }
            if (mColorFulTv == null) {
                mColorFulTv = new TextView(context);
                mColorFulTv.setHeight(getStatusBarHeight(context) + getActionBarHeight(context));
                mColorFulTv.setBackgroundColor(context.getResources().getColor(R.color.activity_bg_color));
            }
            // Clearing the children first keeps the container to exactly two children: spacer,
            // then content.
            mLinearLayout.removeAllViews();
            mLinearLayout.addView(mColorFulTv);
            mLinearLayout.addView(view);
            // A view can have only one parent, so the container is detached from any earlier
            // parent before it is handed back.
            if (mLinearLayout.getParent() != null) {
                ((ViewGroup) mLinearLayout.getParent()).removeView(mLinearLayout);
            }
            return mLinearLayout;

        } else {
            return view;
        }
    }

    @SuppressLint("InlinedApi")
    private static boolean isTranslucent(Window win) {
        return ((win.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
    }

    private static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; when that resource is not
        // found the id is 0 and the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize attribute to a dimension resource id, then converts
        // that dimension to pixels.
        context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        return context.getResources().getDimensionPixelSize(tv.resourceId);
    }

    public static boolean isColorfulTextViewNeed() {
        // From API 21 on, the status bar colour is handled by the platform, so the spacer is only
        // used below it.
        return Build.VERSION.SDK_INT < 21;
    }

}
