/*
 * Stores a snooze length in minutes as a persisted string and lets the user edit it in a dialog
 * with a NumberPicker limited to 1 through 30. The framework first loads the value into minutes
 * through onGetDefaultValue and onSetInitialValue. onBindDialogView then starts the picker at
 * minutes and attaches a LengthPickerListener. On a confirmed close, onDialogClosed copies the
 * picker value back into minutes, persists it and rebuilds the summary.
 */
package com.teltario.deskclock.widget.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.teltario.deskclock.R;
import com.teltario.deskclock.theme.ThemeColors;
import com.teltario.deskclock.util.ClockConfig;

public class SnoozeLengthDialog extends DialogPreference {
    private final String tag = ClockConfig.LOG_PREFIX + "SnoozeLengthDialog";
    private final Context context;

    /**
     * Holds the current length in minutes. onSetInitialValue fills it before the dialog can open,
     * the picker starts from it, and it changes only when the dialog is confirmed.
     */
    private int minutes;

    private TextView titleView;
    private NumberPicker minutesPicker;

    private ThemeColors theme;

    public SnoozeLengthDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        theme = ThemeColors.from(this.context);

        setDialogLayoutResource(R.layout.snooze_length_picker);
        setTitle(R.string.snooze_duration_title);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.setTitle(context.getString(R.string.snooze_duration_title))
                .setCancelable(true);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Colours change only under a theme: the title takes the theme text colour and the summary
        // the same colour at 65% alpha. Otherwise the default preference colours stay.
        if (theme.isThemed()) {
            TextView title = (TextView) view.findViewById(android.R.id.title);
            if (title != null) {
                title.setTextColor(theme.textColor);
            }
            TextView summary = (TextView) view.findViewById(android.R.id.summary);
            if (summary != null) {
                summary.setTextColor(ThemeColors.withAlpha(theme.textColor, 0.65f));
            }
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        titleView = (TextView) view.findViewById(R.id.title);

        minutesPicker = (NumberPicker) view.findViewById(R.id.minutes_picker);
        // NumberPicker.setMinValue/setMaxValue form an inclusive range
        minutesPicker.setMinValue(1);
        minutesPicker.setMaxValue(30);
        minutesPicker.setValue(minutes);

        // updateLabel reads the picker's value, so it has to run after setValue for the label to
        // match the starting number.
        updateLabel();
        minutesPicker.setOnValueChangedListener(new LengthPickerListener(this));

        ClockConfig.styleNumberPicker(minutesPicker, context);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the stored string is read with "10" as the fallback, so a preference
        // never saved before starts at 10 minutes. A stored string that is not a number makes
        // Integer.parseInt throw NumberFormatException.
        if (restorePersistedValue) {
            String def = "10";
            def = getPersistedString(def);
            if (ClockConfig.DEBUG)  Log.i(tag, "onSetInitialValue, restorePersistedValue " + def);
            if (def != null) {
                minutes = Integer.parseInt(def);
            }
        } else {
            // defaultValue is the string returned by onGetDefaultValue. It is parsed into minutes
            // and also persisted, so the next start takes the restore branch. A null default
            // leaves minutes unchanged.
            String minutesString = (String) defaultValue;
            if (minutesString != null) {
                minutes = Integer.parseInt(minutesString);
            }
            persistString(minutesString);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    /**
     * Picks the plural form from the picker's current value, so the label's grammar follows the
     * selection, for example 1 against 5.
     */
    final void updateLabel() {
        Resources r = context.getResources();
        titleView.setText(String.format(r.getQuantityText(R.plurals.snooze_picker_label,
                minutesPicker.getValue()).toString()));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Only a confirmed close saves anything; cancelling leaves both minutes and the stored
        // string unchanged. clearFocus comes before getValue so that a number typed into the
        // picker's text field is committed first and not lost.
        if (positiveResult) {
            minutesPicker.clearFocus();
            minutes = minutesPicker.getValue();
            persistString(Integer.toString(minutes));
            updateSummary();
        }
    }

    /**
     * minutes is both the quantity that chooses the plural form and the argument inserted into it,
     * so 5 gives the plural form with 5 filled in.
     */
    public void updateSummary() {
        if (ClockConfig.DEBUG) Log.i(tag, "setSummary " + minutes);
        Resources r = context.getResources();
        setSummary(String.format(r.getQuantityText(R.plurals.snooze_duration, minutes).toString(), minutes));
    }
}
