// Stand-in for androidx.preference's PreferenceDialogFragmentCompat: a platform DialogFragment that shows
// a DialogPreference's dialogLayout with OK/Cancel and reports which one closed it.
package androidx.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public abstract class PreferenceDialogFragmentCompat extends DialogFragment implements DialogInterface.OnClickListener {
    public static final String ARG_KEY = "key";
    private DialogPreference preference;
    private int whichButtonClicked;

    public DialogPreference getPreference() {
        if (preference == null) {
            PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) getTargetFragment();
            preference = fragment.findPreference(getArguments().getString(ARG_KEY));
        }
        return preference;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogPreference pref = getPreference();
        whichButtonClicked = DialogInterface.BUTTON_NEGATIVE;
        // Buttons are always the platform OK and Cancel with no icon or message; the library takes
        // them from the preference.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(pref.getDialogTitle())
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this);
        View content = onCreateDialogView();
        if (content != null) {
            onBindDialogView(content);
            builder.setView(content);
        }
        return builder.create();
    }

    protected View onCreateDialogView() {
        int layout = getPreference().getDialogLayoutResource();
        return layout == 0 ? null : LayoutInflater.from(getActivity()).inflate(layout, null);
    }

    /**
     * Does nothing here; the library's version fills in the dialog message.
     */
    protected void onBindDialogView(View view) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        whichButtonClicked = which;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        onDialogClosed(whichButtonClicked == DialogInterface.BUTTON_POSITIVE);
    }

    public abstract void onDialogClosed(boolean positiveResult);
}
