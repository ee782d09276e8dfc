/*
 * Dialog fragment reminding the user about the location setting, with one button that opens the
 * app's SettingsActivity and one that only closes the dialog.
 */
package app.city;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.deskclock.R;
import com.teltario.deskclock.SettingsActivity;

public class LocationServiceDialog extends DialogFragment {

    /**
     * This tag string is public, static and not final, so any code can reassign it.
     */
    public static String LOCATION_TAG = "location_tag" ;

    /**
     * Takes no arguments; nothing is stored in the fragment's bundle.
     */
    public static LocationServiceDialog newInstance() {
        LocationServiceDialog locationServiceDialogFragment = new LocationServiceDialog();
        return locationServiceDialogFragment;
    }

    /**
     * The message is a format string filled with two further resource strings: the reminder
     * setting name and the location title.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Location_service_title)
                .setMessage(getActivity().getString(R.string.permission_reminder_message,
                        getActivity().getString(R.string.permission_reminder_setting),
                        getActivity().getString(R.string.location_title)))
                .setPositiveButton(R.string.settings,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                               int whitch) {
                                // Launches the app's own settings screen rather than the system
                                // one, then dismisses while tolerating already-saved state.
                                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                                startActivity(intent);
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
     * An IllegalStateException from showing after state is saved is swallowed, so the dialog
     * silently does not appear.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {}
    }
}
