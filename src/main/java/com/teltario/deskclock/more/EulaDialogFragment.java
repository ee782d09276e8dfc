/*
 * Shows the end-user license text in a dialog and tells the hosting activity when the dialog goes
 * away. newInstance stores the dialog type's ordinal in the arguments. onCreateDialog reads it
 * back and builds an AlertDialog whose body is a scrollable, link-enabled TextView sized from the
 * screen height. onAttach requires the host activity to implement DialogEventListener, and
 * onDismiss calls that listener, which lets a host such as AboutActivity re-enable the entry that
 * opened the dialog.
 */
package com.teltario.deskclock.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.teltario.deskclock.R;

import java.lang.reflect.Field;

public class EulaDialogFragment extends DialogFragment {

    /**
     * Set in onAttach; the null check in onDismiss covers a dismissal with no listener set.
     */
    DialogEventListener listener;

    public interface DialogEventListener {
        void onDialogDismissed();
    }

    public enum DialogType {
        EULA
    }

    /**
     * Returns 60% of the default display's height in pixels; for example, a display 2400 px tall
     * gives (int)(2400 × 0.6) = 1440.
     */
    public static int getDialogHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return (int) (displayMetrics.heightPixels*0.6);
    }

    public static EulaDialogFragment newInstance(DialogType type) {
        EulaDialogFragment dialog = new EulaDialogFragment();
        Bundle args = new Bundle();
        // Stored as an ordinal, which survives fragment recreation in the arguments Bundle.
        // onCreateDialog indexes values() with it, so reordering the enum changes what a saved
        // value means.
        args.putInt(DialogType.class.getSimpleName(), type.ordinal());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a message naming the
            // activity.
            listener = (DialogEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DialogEventListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int nDialogType = getArguments().getInt(DialogType.class.getSimpleName());
        DialogType dialogType = DialogType.values()[nDialogType];

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        switch (dialogType) {
            case EULA:
                String title = this.getString(R.string.use_license_agreement);
                // The pattern is greedy and "." stops at line breaks, so this removes everything
                // from the first <h3> to the last </h3> on that same line.
                String message = getString(R.string.legal_eula).replaceFirst("(<h3>)((.)*)(</h3>)", "");

                // Surround the license link with spaces
                String replacedString = "www.opensource.org/licenses";
                String replacedBy = " " + replacedString + " ";
                // Puts spaces on both sides of the address so the WEB_URLS auto-linking can detect
                // it apart from neighbouring characters.
                message = message.replaceFirst(replacedString, replacedBy);

                // Use textview instead of dialog's setMessage to show the text.
                TextView textView = new TextView(this.getActivity());
                // 12 dp converted with the system display density; for example, a density of 3.0
                // gives 36 px.
                int paddingValue = (int) (12 * Resources.getSystem().getDisplayMetrics().density);

                // The mask must be set before setText, because TextView applies auto-linking when
                // the text is set; LinkMovementMethod makes the resulting links respond to taps.
                textView.setAutoLinkMask(Linkify.WEB_URLS);
                textView.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setText(Html.fromHtml(message));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                // ScrollView inside LinearLayout for wrap_content & scrollable text
                LinearLayout l = new LinearLayout(this.getActivity());
                ScrollView sv = new ScrollView(this.getActivity());

                sv.addView(textView);
                l.addView(sv);

                int diaHeight = getDialogHeight(this.getActivity());
                // getLayoutParams() is non-null here only because addView above gave the text view
                // default params; the height is then fixed at getDialogHeight's value.
                textView.getLayoutParams().height = diaHeight;

                // OK has a null listener, so pressing it just dismisses the dialog, which still
                // leads to onDismiss and the listener callback.
                builder.setTitle(title)
                    .setPositiveButton(android.R.string.ok, null)
                    .setView(l)
                    .create();
                return builder.create();

            default:
        }
        // Reached only for a type with no case above, and gives a dialog with no title or content.
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismissal, whether by OK, back or an outside tap, reaches the listener.
        if (listener != null) {
            listener.onDialogDismissed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Clear FLAG_NEEDS_MENU_KEY on the dialog window when the platform defines it
        try {
            // getField finds only public fields. If this platform has no such field, or it cannot
            // be read, the exception is ignored and the window flags are left unchanged.
            Field flagNeedsMenuKey = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
            int FLAG_NEEDS_MENU_KEY = flagNeedsMenuKey.getInt(null);

            // The dialog built in onCreateDialog exists by onStart; the check covers the case
            // where no dialog is shown.
            if (getDialog() != null) {
                getDialog().getWindow().clearFlags(FLAG_NEEDS_MENU_KEY);
            }
        } catch (NoSuchFieldException ignore) {
        } catch (IllegalAccessException ignore) {
        }
    }
}
