/*
 * Decides whether to show MultiUserTipDialog: it appears only when the platform reports more than
 * one supported user and the never-show flag is false. getInstance must run before
 * showTipIfNeeded, because it refreshes the static preferences handle that the check reads. The
 * helper itself is a lazily created singleton.
 */
package app.alarm.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;

import com.teltario.deskclock.PrefsUtil;

public class MultiUserTipHelper {
    static SharedPreferences.Editor editor;
    /**
     * Static and replaced on every getInstance call, so it follows the context passed most
     * recently.
     */
    static SharedPreferences prefs;
    private static MultiUserTipHelper instance = null;
    public static String showTipKey = "show_tip_dialog";
    private String fragmentTag = "multiuser_tip";

    public static MultiUserTipHelper getInstance(Context context) {
        SharedPreferences sharedPreferences = PrefsUtil.getDefaultSharedPreferences(context);
        prefs = sharedPreferences;
        editor = sharedPreferences.edit();
        if (instance == null) {
            instance = new MultiUserTipHelper();
        }
        return instance;
    }

    // Reads the hidden UserManager.getMaxSupportedUsers() via reflection; 0 if unavailable.
    private int getMaxUsers() {
        try {
            // The static method is called through reflection; any failure gives 0, which keeps the
            // tip hidden.
            return ((Integer) UserManager.class.getDeclaredMethod("getMaxSupportedUsers", null).invoke(UserManager.class, null)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void showTipIfNeeded(Activity activity) {
        boolean neverShow = prefs.getBoolean(showTipKey, false);
        if (getMaxUsers() > 1 && !neverShow) {
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            // An earlier tip under the same tag is dismissed first, so two copies are not stacked.
            Fragment fragmentByTag = activity.getFragmentManager().findFragmentByTag(this.fragmentTag);
            if (fragmentByTag != null) {
                if (fragmentByTag instanceof MultiUserTipDialog) {
                    ((MultiUserTipDialog) fragmentByTag).dismiss();
                }
                transaction.remove(fragmentByTag);
            }
            transaction.addToBackStack(null);
            new MultiUserTipDialog().show(activity.getFragmentManager(), this.fragmentTag);
        }
    }
}
