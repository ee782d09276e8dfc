/*
 * Shows two consent dialogs and saves the answers in the default shared preferences, so each
 * dialog is skipped once it has been answered. On either button the main dialog writes key_access;
 * on agree it also sets the network and media flags, turns on usage sharing and enables analytics.
 * The media dialog writes its own flag only on agree. Both dialogs report back by casting the
 * context to the matching listener interface, so a context that does not implement it throws
 * ClassCastException. Each show method first closes its earlier dialog, and both add a tappable
 * link to the personal data statement through buildPrivacyText.
 */
package app.alarm.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;
import com.teltario.deskclock.more.OnDevicePersonalDataStatementActivity;

import analytics.Analytics;

public class CtaDialogHelper {
    private static final String TAG = DeviceUtil.logPrefix + "CTADialogHelper";
    private final Context context;
    /**
     * Null until the first show; kept so the dismiss methods and a repeated show can close the
     * dialog that is open.
     */
    private AlertDialog mainDialog;
    private AlertDialog mediaDialog;
    private final SharedPreferences preferences;

    public interface MediaAgreeListener {
        void onMediaAgreed();
    }

    public interface MainAgreeListener {
        void onMainAgreed();
    }

    public CtaDialogHelper(Context context) {
        this.context = context;
        this.preferences = PrefsUtil.getDefaultSharedPreferences(context);
    }

    /**
     * Appends the formatted statement to the intro and makes the lowercased link phrase clickable,
     * which opens the statement activity. The span runs from the phrase's first occurrence up to
     * length minus one, so the last character stays plain: for a 20-character statement with the
     * phrase at index 12, characters 12 through 18 are linked.
     */
    public static CharSequence buildPrivacyText(final Context context, String intro) {
        SpannableString spannableString = new SpannableString(intro);
        String lowerCase = context.getString(R.string.cta_personal_data_statement2).toLowerCase();
        String statement = String.format(context.getString(R.string.cta_personal_data_statement1), lowerCase);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override // android.text.style.ClickableSpan
            public void onClick(View view) {
                context.startActivity(new Intent(context, (Class<?>) OnDevicePersonalDataStatementActivity.class));
            }
        };
        SpannableString spannableString2 = new SpannableString(statement);
        spannableString2.setSpan(clickableSpan, statement.indexOf(lowerCase), statement.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return TextUtils.concat(spannableString, spannableString2);
    }

    public static boolean isCtaMediaDialogAgreed(Context context) {
        SharedPreferences sharedPreferences = PrefsUtil.getDefaultSharedPreferences(context);
        boolean agreed = false;
        // Only a stored 1 counts as agreed; a missing key reads as 0, which means not agreed.
        if (sharedPreferences.getInt("cta_media_dialog_agree", 0) == 1) {
            agreed = true;
        }
        Log.d(TAG, "isCTAMediaDialogAgree: " + agreed);
        return agreed;
    }

    public static boolean isCtaMainDialogShown(Context context) {
        SharedPreferences sharedPreferences = PrefsUtil.getDefaultSharedPreferences(context);
        boolean shown = false;
        // key_access is written by both buttons of the main dialog, so this becomes true after any
        // answer, not only after agreement.
        if (sharedPreferences.getInt("key_access", 0) == 1) {
            shown = true;
        }
        Log.d(TAG, "isCtaMainDialogShown: " + shown);
        return shown;
    }

    /**
     * The editor is passed in from showMediaDialog; apply updates the in-memory preferences at
     * once, so the flag is already set when the listener runs.
     */
    private void onMediaAgree(SharedPreferences.Editor editor, DialogInterface dialogInterface, int which) {
        editor.putInt("cta_media_dialog_agree", 1).apply();
        ((MediaAgreeListener) this.context).onMediaAgreed();
        dialogInterface.dismiss();
    }

    /**
     * Writes no flag, so the next showMediaDialog call shows the dialog again.
     */
    private static void onMediaDisagree(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * Setting the media flag here as well means a later showMediaDialog returns at once without
     * showing anything.
     */
    private void onMainAgree(DialogInterface dialogInterface, int which) {
        this.preferences.edit().putInt("key_access", 1).apply();
        this.preferences.edit().putInt("cta_network_dialog_agree", 1).apply();
        this.preferences.edit().putInt("cta_media_dialog_agree", 1).apply();
        this.preferences.edit().putBoolean("share_usage_data", true).apply();
        Analytics.enable(this.context);
        ((MainAgreeListener) this.context).onMainAgreed();
        dialogInterface.dismiss();
    }

    /**
     * Disagreeing still sets key_access, so the main dialog is not shown again, and it turns usage
     * sharing off. It calls the same onMainAgreed callback as agreeing, so the listener cannot
     * tell the two answers apart.
     */
    private void onMainDisagree(DialogInterface dialogInterface, int which) {
        this.preferences.edit().putInt("key_access", 1).apply();
        this.preferences.edit().putBoolean("share_usage_data", false).apply();
        ((MainAgreeListener) this.context).onMainAgreed();
        dialogInterface.dismiss();
    }

    public void dismissMainDialog() {
        AlertDialog alertDialog = this.mainDialog;
        if (alertDialog != null && alertDialog.isShowing()) {
            this.mainDialog.dismiss();
        }
    }

    public void dismissMediaDialog() {
        AlertDialog alertDialog = this.mediaDialog;
        if (alertDialog != null && alertDialog.isShowing()) {
            this.mediaDialog.dismiss();
        }
    }

    public void showMediaDialog() {
        if (isCtaMediaDialogAgreed(this.context)) {
            return;
        }
        dismissMediaDialog();
        final SharedPreferences.Editor editor = PrefsUtil.getDefaultSharedPreferences(this.context).edit();
        // Not cancelable, so only the two buttons close the dialog and only the next button stores
        // a flag.
        this.mediaDialog = new AlertDialog.Builder(this.context).setTitle(R.string.cta_title).setView(R.layout.cta_media_dialog_layout).setCancelable(false).setPositiveButton(R.string.cta_btn_next, (dialogInterface, which) -> onMediaAgree(editor, dialogInterface, which)).setNegativeButton(R.string.cta_btn_disagree, (dialogInterface, which) -> onMediaDisagree(dialogInterface, which)).create();
        this.mediaDialog.show();
        // The lookup happens after show() because AlertDialog builds its content views when it is
        // first shown; the layout's own text is then replaced by the linked version.
        TextView textView = (TextView) this.mediaDialog.findViewById(R.id.msg_item1);
        if (textView != null) {
            textView.setText(buildPrivacyText(this.context, (String) textView.getText()));
            // Without LinkMovementMethod the ClickableSpan would be drawn but taps would not reach
            // it.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void showMainDialog() {
        if (isCtaMainDialogShown(this.context)) {
            return;
        }
        dismissMainDialog();
        this.mainDialog = new AlertDialog.Builder(this.context).setTitle(this.context.getString(R.string.cta_title)).setMessage(buildPrivacyText(this.context, this.context.getString(R.string.cta_msg_intro))).setCancelable(false).setPositiveButton(R.string.cta_btn_next, (dialogInterface, which) -> onMainAgree(dialogInterface, which)).setNegativeButton(R.string.cta_btn_disagree, (dialogInterface, which) -> onMainDisagree(dialogInterface, which)).create();
        this.mainDialog.show();
        // android.R.id.message is the TextView AlertDialog uses for setMessage text; it needs a
        // movement method so the span can be clicked.
        TextView textView = (TextView) this.mainDialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
