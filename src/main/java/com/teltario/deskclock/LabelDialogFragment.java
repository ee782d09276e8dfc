/*
 * Shows a one-line text box, prefilled with a label, in a dialog whose OK button hands the trimmed
 * text back to the hosting activity, while Cancel just closes it. Each newInstance form records
 * its target in the arguments bundle: an alarm parcel, or a timer id and tag. setLabel checks each
 * target against the activity's type, so a label reaches AlarmSetActivity.updateLabel or
 * OnLabelSetListener.onLabelChanged only when both match. The text being typed survives
 * re-creation through the saved instance state.
 */
package com.teltario.deskclock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.EditText;

import com.teltario.deskclock.timer.TimerObj;

/**
 * Asks for a label. The alarm form answers the alarm screen through
 * {@link AlarmSetActivity#updateLabel(String)}.
 */
public class LabelDialogFragment extends DialogFragment {
    private static final String KEY_LABEL = "label";
    private static final String KEY_ALARM = "alarm";

    private EditText labelBox;

    private static final String KEY_TIMER_ID = "timer_id";
    private static final String KEY_TAG = "tag";

    /** Where the timer form hands the label back. */
    public interface OnLabelSetListener {
        void onLabelChanged(TimerObj timer, String label, String tag);
    }

    /** The timer this dialog edits; after a re-creation it is read back from the preferences. */
    private TimerObj timer;

    /** The timer form: the chosen label goes to the activity's OnLabelSetListener. */
    public static LabelDialogFragment newInstance(TimerObj timer, String label, String tag) {
        LabelDialogFragment fragment = new LabelDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_LABEL, label);
        args.putInt(KEY_TIMER_ID, timer.timerId);
        args.putString(KEY_TAG, tag);
        fragment.setArguments(args);
        // Held only in the field and not in the arguments, so it is null after the fragment is
        // re-created; setLabel then reloads it by the stored id.
        fragment.timer = timer;
        return fragment;
    }

    public static LabelDialogFragment newInstance(Alarm alarm, String label) {
        LabelDialogFragment fragment = new LabelDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_LABEL, label);
        args.putParcelable(KEY_ALARM, alarm);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state wins over the arguments, so text typed before a rotation is shown again
        // instead of the original label.
        String label = savedInstanceState != null ? savedInstanceState.getString(KEY_LABEL)
                : getArguments().getString(KEY_LABEL);
        labelBox = new EditText(getActivity());
        labelBox.setSingleLine(true);
        labelBox.setHint(R.string.alarm_label_summary);
        labelBox.setText(label);
        // Puts the cursor after the last character, e.g. at 5 for "Alarm".
        labelBox.setSelection(labelBox.getText().length());
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label)
                .setView(labelBox)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> setLabel())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the box as it is now, untrimmed; onCreateDialog puts it back.
        outState.putString(KEY_LABEL, labelBox.getText().toString());
    }

    private void setLabel() {
        // Trimming turns a label of only spaces into an empty string.
        String label = labelBox.getText().toString().trim();
        if (getArguments().getParcelable(KEY_ALARM) != null
                && getActivity() instanceof AlarmSetActivity) {
            ((AlarmSetActivity) getActivity()).updateLabel(label);
        }
        if (getArguments().containsKey(KEY_TIMER_ID) && getActivity() instanceof OnLabelSetListener) {
            if (timer == null) {
                // Rebuilt from the default preferences, where fields never stored keep TimerObj's
                // defaults.
                timer = TimerObj.getTimerFromSharedPrefs(
                        PrefsUtil.getDefaultSharedPreferences(getActivity()), getArguments().getInt(KEY_TIMER_ID));
            }
            ((OnLabelSetListener) getActivity()).onLabelChanged(timer, label, getArguments().getString(KEY_TAG));
        }
    }
}
