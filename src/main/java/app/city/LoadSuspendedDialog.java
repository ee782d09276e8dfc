/*
 * Dialog fragment telling the user that loading is suspended, with one button that opens the
 * system Settings screen and one that just closes the dialog.
 */
package app.city;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.teltario.deskclock.R;

public class LoadSuspendedDialog extends DialogFragment{

    /**
     * Creates the fragment with no arguments; all content comes from string resources in
     * onCreateDialog.
     */
    public static LoadSuspendedDialog newInstance() {
        LoadSuspendedDialog loadSuspendedDialog = new LoadSuspendedDialog();
        return loadSuspendedDialog;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.load_suspended_title))
                .setMessage(R.string.load_suspended)
                .setPositiveButton(R.string.settings,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whitch) {
                                // Opens the device's general settings screen, then dismisses;
                                // dismissAllowingStateLoss avoids an exception if the host's state
                                // is already saved.
                                Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
                                mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                startActivity(mIntent);
                                dismissAllowingStateLoss();
                            }

                        }).setNegativeButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whitch) {
                                dismissAllowingStateLoss();
                            }
                        })
                .setCancelable(true)
                .create();

    }
    /**
     * Calling show after the fragment manager has saved state throws IllegalStateException. It is
     * swallowed here, so the dialog is simply not shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {}
    }
}
