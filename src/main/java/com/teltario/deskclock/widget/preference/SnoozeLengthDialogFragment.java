/*
 * Shows a 1-to-30 minute picker for a SnoozeLengthPreference and writes the chosen number back
 * through it on confirmation. onCreate takes the starting value from the preference, or from saved
 * state after recreation. onBindDialogView builds the picker from that value and relabels the
 * title on every scroll. onSaveInstanceState keeps the unconfirmed on-screen choice.
 * onDialogClosed persists only on a positive result the change listener accepts.
 */
package com.teltario.deskclock.widget.preference;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.teltario.deskclock.R;

public class SnoozeLengthDialogFragment extends PreferenceDialogFragmentCompat {

    private TextView titleView;
    private NumberPicker numberPicker;
    private int initialValue;

    private SnoozeLengthPreference getSnoozePreference() {
        return (SnoozeLengthPreference) getPreference();
    }

    private void onValueChanged(NumberPicker picker, int oldVal, int newVal) {
        updateTitle();
    }

    public static SnoozeLengthDialogFragment newInstance(final String key) {
        final SnoozeLengthDialogFragment fragment = new SnoozeLengthDialogFragment();
        final Bundle b = new Bundle(1);
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);
        return fragment;
    }

    private void updateTitle() {
        final int length = numberPicker.getValue();
        // The plural form is chosen by the current count, so 1 and 5 can get different label
        // wording; the count itself is not inserted into the text.
        titleView.setText(getContext().getResources().getQuantityText(R.plurals.snooze_picker_label, length).toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState == null) {
            initialValue = getSnoozePreference().value;
        } else {
            // Integer.parseInt("10") simply yields 10, the fallback used when the saved bundle has
            // no "value" entry.
            initialValue = savedInstanceState.getInt("value", Integer.parseInt("10"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the picker's current value rather than initialValue, so a choice the user scrolled
        // to but never confirmed survives recreation.
        outState.putInt("value", numberPicker.getValue());
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        titleView = view.findViewById(R.id.title);

        numberPicker = view.findViewById(R.id.minutes_picker);
        // The range is set before setValue so the starting value is placed within 1–30.
        numberPicker.setMinValue(1);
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
            // Clearing focus commits any number typed into the picker's text field before getValue
            // reads it.
            numberPicker.clearFocus();
            final int ringTone = numberPicker.getValue();
            final SnoozeLengthPreference preference = getSnoozePreference();

            // If a change listener rejects the value, nothing is persisted and the summary stays
            // as it was.
            if(preference.callChangeListener(ringTone)) {
                preference.setLength(ringTone);
            }
        }
    }
}
