/*
 * Offers two choices for one alarm: choice 0 applies the skip here, while choice 1 is left to the
 * target fragment, which receives both. The alarm id comes through setAlarmId and not through the
 * arguments, so onSaveInstanceState and onCreateDialog carry it across recreation.
 */
package com.teltario.deskclock.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.deskclock.Alarm;
import com.teltario.deskclock.AlarmUtils;
import com.teltario.deskclock.R;


/**
 * Asked when a recurring alarm is switched off: skip only its next occurrence (choice 0) or turn
 * it off (choice 1). Skipping stores the occurrence being skipped. The choice goes to the target
 * fragment's onActivityResult as {@code alarmid} and {@code selected}.
 */
public class SkipNextDialog extends DialogFragment {
    private static final String KEY_ALARM_ID = "alarmid";

    /**
     * Stays -1 until setAlarmId runs or a saved id is restored.
     */
    private int alarmId = -1;

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the id that onSaveInstanceState stored, because a recreated fragment loses
            // values set through the setter.
            alarmId = savedInstanceState.getInt(KEY_ALARM_ID, -1);
        }
        String[] choices = {
                getString(R.string.asus_alarm_skipnext_alarm),
                getString(R.string.turn_off_alarm)
        };
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skip_next_dialog_title)
                .setItems(choices, (dialog, which) -> onSelected(which))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_ALARM_ID, alarmId);
    }

    private void onSelected(int which) {
        Context context = getActivity();
        if (which == 0) {
            // The alarm is read fresh from the content provider; if the alarm is missing, nothing
            // is skipped, but the result still goes out.
            Alarm alarm = AlarmUtils.getAlarm(context.getContentResolver(), alarmId);
            if (alarm != null) {
                alarm.skipNextOccurrence(context);
                // skipNextOccurrence changes the alarm object; this call writes it back to the
                // database.
                AlarmUtils.updateSkipNextAlarmToDB(context, alarm);
            }
        }
        // Without a target fragment the choice goes nowhere, and turning the alarm off depends on
        // the target acting on selected 1.
        if (getTargetFragment() != null) {
            Intent data = new Intent();
            data.putExtra("alarmid", alarmId);
            data.putExtra("selected", which);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }
}
