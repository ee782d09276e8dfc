/*
 * Shows a dialog chosen by a DIALOG_TYPE ordinal. newInstance stores the ordinal in the fragment
 * arguments, and onCreateDialog reads it back under the same key to build the dialog. Only EULA
 * builds content: a scrollable HTML text view sized to part of the screen. The host activity must
 * implement DialogEventListener, which onAttach enforces, and it is told on every dismiss. onStart
 * clears the menu-key window flag, looked up by reflection.
 */
package com.teltario.deskclock.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltario.deskclock.R;
import com.teltario.deskclock.more.EulaDialogFragment.DialogEventListener;

import java.lang.reflect.Field;

public final class AboutDialogFragment extends DialogFragment  {


    // Listener to send dismissed action back to host activity
    DialogEventListener listener;

    public static AboutDialogFragment newInstance(final DIALOG_TYPE type) {
        final AboutDialogFragment frag = new AboutDialogFragment();
        final Bundle args = new Bundle();
        // The key is the enum's simple name and the value is the ordinal, so reordering
        // DIALOG_TYPE constants changes which dialog a stored argument selects.
        args.putInt(DIALOG_TYPE.class.getSimpleName(), type.ordinal());
        frag.setArguments(args);
        return frag;
    }

    // Require the host activity to implement DialogEventListener
    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time, with a
            // message naming the activity, rather than later at dismiss.
            listener = (DialogEventListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DialogEventListener");
        }
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final int type = getArguments().getInt(DIALOG_TYPE.class.getSimpleName());
        final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // An absent argument reads as 0, which selects EULA. An ordinal outside values() throws
        // ArrayIndexOutOfBoundsException.
        switch (DIALOG_TYPE.values()[type]) {
            case EULA: {
                final String title = getString(R.string.eula_dialog_title_alt);
                // Removes the first h3 heading, since the dialog title already shows one. The dot
                // does not cross line breaks and the star is greedy, so "<h3>A</h3>text" becomes
                // "text".
                String message = getString(R.string.eula_information).replaceFirst("(<h3>)(.)*(</h3>)", "");
                final TextView textView = new TextView(getActivity());
                final float scale = Resources.getSystem().getDisplayMetrics().density;
                // 12 dp converted with the system density, so a density of 2.0 gives 24 px of
                // padding on every side.
                final int padding = (int) (12 * scale);
                textView.setPadding(padding, padding, padding, padding);
                textView.setText(Html.fromHtml(message));
                // Without LinkMovementMethod, links in the HTML would show but would not respond
                // to taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                final LinearLayout layout = new LinearLayout(getActivity());
                final ScrollView scroll = new ScrollView(getActivity());
                scroll.addView(textView);
                layout.addView(scroll);


                final WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                final DisplayMetrics displayMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                final double percent = 0.6;
                // Uses 60% of the default display height, so a 1920 px tall display gives 1152 px.
                final int height = (int) (displayMetrics.heightPixels * percent);
                // Layout params exist here because addView on the ScrollView assigned default
                // ones. The text view's height is fixed to that value.
                textView.getLayoutParams().height = height;

                builder.setTitle(title)
                        .setPositiveButton(android.R.string.ok, null)
                        .setView(layout).create();
                break;
            }
            // Any other type gets a builder with nothing set, so it shows an empty dialog.
            default:
                break;
        }

        return builder.create();
    }

    // Listen for dismiss actions and notify the activity
    @Override
    public final void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        // The listener is null until onAttach runs, so a dismiss before attach notifies nobody.
        if (listener != null) {
            listener.onDialogDismissed();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // hide menu key of device
        try {
            if (getDialog() != null) {
                // The flag constant is read by reflection. Where the field does not exist or
                // cannot be read, the exceptions are swallowed and the window flags stay
                // unchanged.
                final Field field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
                getDialog().getWindow().clearFlags(field.getInt(null));
            }
        } catch (final NoSuchFieldException e) {
        } catch (final IllegalAccessException e) {
        }
    }
}
