/*
 * Shows a 0-to-30 picker for a SnoozeTimePreference and saves the chosen number through it on
 * confirmation. onCreate seeds initialValue from the preference, or from the saved bundle when the
 * fragment is recreated. onBindDialogView builds the picker from that value, and each scroll
 * refreshes the title through updateTitle. onSaveInstanceState records the on-screen value.
 * onDialogClosed commits it only when the dialog is confirmed and the preference's change listener
 * agrees.
 */
package com.teltario.deskclock.widget.preference;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.teltario.deskclock.R;

public class SnoozeTimeDialogFragment extends PreferenceDialogFragmentCompat {

    private TextView titleView;
    private NumberPicker numberPicker;
    private int initialValue;

    private SnoozeTimePreference getSnoozePreference() {
        return (SnoozeTimePreference) getPreference();
    }

    private void onValueChanged(NumberPicker picker, int oldVal, int newVal) {
        updateTitle();
    }

    public static SnoozeTimeDialogFragment newInstance(final String key) {
        final SnoozeTimeDialogFragment fragment = new SnoozeTimeDialogFragment();
        final Bundle b = new Bundle(1);
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);
        return fragment;
    }

    private void updateTitle() {
        final int length = numberPicker.getValue();
        // A picker value of 0 is looked up as quantity 1, so 0 shows the same label wording as 1.
        titleView.setText(getContext().getResources().getQuantityText(R.plurals.snooze_time_label, (length == 0 ? 1 : length)).toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState == null) {
            initialValue = getSnoozePreference().value;
        } else {
            // Falls back to 3 when the saved bundle has no "value" entry.
            initialValue = savedInstanceState.getInt("value", Integer.parseInt("3"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records the live picker value, so an unconfirmed selection is restored after recreation.
        outState.putInt("value", numberPicker.getValue());
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        titleView = view.findViewById(R.id.title);

        numberPicker = view.findViewById(R.id.minutes_picker);
        // Unlike the snooze length picker, 0 is allowed here, which is why the label and summary
        // lookups map 0 to 1.
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(30);
        numberPicker.setValue(initialValue);
        numberPicker.setOnValueChangedListener((NumberPicker picker, int oldVal, int newVal) -> {
            onValueChanged(picker, oldVal, newVal);
        });

        updateTitle();
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if(positiveResult) {
            // Clearing focus commits any text typed into the picker before its value is read.
            numberPicker.clearFocus();
            final int ringTone = numberPicker.getValue();
            final SnoozeTimePreference preference = getSnoozePreference();

            // A rejecting change listener leaves the stored value and summary unchanged.
            if(preference.callChangeListener(ringTone)) {
                preference.setTime(ringTone);
            }
        }
    }
}
