/*
 * Builds a two-button alert dialog about location being off; its confirm button opens the system
 * location-source settings screen.
 */
package app.location;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.teltario.deskclock.R;

/**
 * Tells the user that the device's location providers are off and offers the system location
 * settings.
 */
public class LocationTipFragment extends DialogFragment {

    public static LocationTipFragment newInstance() {
        return new LocationTipFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener on the cancel button still closes the dialog and does nothing else, so
        // nothing is recorded about the user's choice.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Location_service_title)
                .setMessage(R.string.location_tip_message)
                .setPositiveButton(R.string.settings, (dialog, which) ->
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
