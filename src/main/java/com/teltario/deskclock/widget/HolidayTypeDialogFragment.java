/*
 * Shows a single-choice list with the alarm's current type preselected from the arguments; tapping
 * a row reports that index at once and closes the dialog, so there is no OK step.
 */
package com.teltario.deskclock.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.teltario.deskclock.AlarmSetActivity;
import com.teltario.deskclock.R;

/**
 * Chooses the holiday type of an alarm from R.array.holiday_type: 0 none, 1 working days,
 * 2 holidays. The choice goes to {@link AlarmSetActivity#onHolidayTypeSelected(int)}.
 */
public class HolidayTypeDialogFragment extends DialogFragment {
    private static final String KEY_TYPE = "holiday_type";

    public static HolidayTypeDialogFragment newInstance(int type) {
        HolidayTypeDialogFragment fragment = new HolidayTypeDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.holiday_alarm_title)
                .setSingleChoiceItems(R.array.holiday_type, getArguments().getInt(KEY_TYPE),
                        (dialog, which) -> {
                            // Only an AlarmSetActivity host gets the choice; the dialog is
                            // dismissed either way, and Cancel reports nothing.
                            if (getActivity() instanceof AlarmSetActivity) {
                                ((AlarmSetActivity) getActivity()).onHolidayTypeSelected(which);
                            }
                            dialog.dismiss();
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
