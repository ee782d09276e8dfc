/*
 * Works like a snooze-length preference, with a persisted minute count (default "3") edited in a 1
 * to 30 NumberPicker dialog. The preference row also carries a Switch that shows the autoSnooze
 * flag. onBindView finds that Switch, sets it from autoSnooze and attaches a SnoozeSwitchListener.
 * Other code changes the flag through setAutoSnooze. The constructor takes the default shared
 * preferences from PrefsUtil and creates an editor for them.
 */
package com.teltario.deskclock.widget.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;
import com.teltario.deskclock.theme.ThemeColors;
import com.teltario.deskclock.theme.ViewTinter;
import com.teltario.deskclock.util.ClockConfig;

public class SnoozeTimeDialog extends DialogPreference {
    private final String tag = ClockConfig.LOG_PREFIX + "SnoozeTimeDialog";
    private final Context context;

    /**
     * Package-visible flag read only in onBindView to set the Switch. This class never persists
     * it, so it keeps its value only as long as this object exists.
     */
    boolean autoSnooze;
    private int minutes;
    private SharedPreferences prefs;
    /**
     * Created once in the constructor from the shared preferences returned by PrefsUtil, and
     * reused for as long as this preference exists.
     */
    final SharedPreferences.Editor prefsEditor;

    private TextView titleView;
    private NumberPicker minutesPicker;

    private ThemeColors theme;

    public SnoozeTimeDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        theme = ThemeColors.from(this.context);

        setDialogLayoutResource(R.layout.snooze_length_picker);
        // The preference row shows the auto_snooze title, while onPrepareDialogBuilder gives the
        // dialog its own auto_snooze_time_title.
        setTitle(R.string.auto_snooze);
        prefs = PrefsUtil.getDefaultSharedPreferences(this.context);
        prefsEditor = prefs.edit();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.setTitle(context.getString(R.string.auto_snooze_time_title))
                .setCancelable(true);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        titleView = (TextView) view.findViewById(R.id.title);

        minutesPicker = (NumberPicker) view.findViewById(R.id.minutes_picker);
        // NumberPicker.setMinValue/setMaxValue form an inclusive range
        minutesPicker.setMinValue(1);
        minutesPicker.setMaxValue(30);
        // minutes must already be loaded by onSetInitialValue, because the picker starts from it.
        minutesPicker.setValue(minutes);

        // updateLabel reads the picker's value, so it runs after setValue.
        updateLabel();
        minutesPicker.setOnValueChangedListener(new TimePickerListener(this));
        ClockConfig.styleNumberPicker(minutesPicker, context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Looks for the Switch by R.id.switchWidget first. If it is missing, the first direct
        // child of widget_frame that is a Switch is used. With no widget frame, binding stops here
        // and the switch is not set up.
        Switch toggle = (Switch) view.findViewById(R.id.switchWidget);
        if (toggle == null) {
            ViewGroup widgetFrame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
            if (widgetFrame == null) {
                return;
            }
            int count = widgetFrame.getChildCount();
            for (int i = 0; i < count; i++) {
                View candidate = widgetFrame.getChildAt(i);
                if (candidate instanceof Switch) {
                    toggle = (Switch) candidate;
                    break;
                }
            }
        }
        // The checked state is set before this bind's listener is attached, so that listener does
        // not receive this call.
        toggle.setChecked(autoSnooze);
        toggle.setOnCheckedChangeListener(new SnoozeSwitchListener(this));
        if (theme.isThemed()) {
            TextView title = (TextView) view.findViewById(android.R.id.title);
            if (title != null) {
                title.setTextColor(theme.textColor);
                // A disabled preference dims its title to 50% alpha, replacing the full colour set
                // just above.
                if (!this.isEnabled()) {
                    title.setTextColor(ThemeColors.withAlpha(theme.textColor, 0.5f));
                }
            }
            TextView summary = (TextView) view.findViewById(android.R.id.summary);
            if (summary != null) {
                summary.setTextColor(ThemeColors.withAlpha(theme.textColor, 0.65f));
            }

            // Under a theme, the switch gets the theme's tint and accent colours, and the divider
            // line uses the text colour at 40% alpha.
            ViewTinter.tintSwitch(toggle, theme.switchTint, theme.textColor, theme.switchAccent);
            view.findViewById(R.id.switch_divider_line)
                    .setBackground(new ColorDrawable(ThemeColors.withAlpha(theme.textColor, 0.4f)));
        }
    }

    /**
     * Only updates the field; the Switch shows the new state the next time onBindView runs.
     */
    public void setAutoSnooze(boolean status) {
        autoSnooze = status;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            // The fallback when nothing is stored: a fresh install starts at 3 minutes. A
            // non-numeric stored string makes Integer.parseInt throw.
            String def = "3";
            def = getPersistedString(def);
            if (ClockConfig.DEBUG)  Log.i(tag, "onSetInitialValue, restorePersistedValue " + def);
            if (def != null) {
                minutes = Integer.parseInt(def);
            }
        } else {
            // The declared default is parsed and also persisted, so later starts take the restore
            // branch. A null default leaves minutes as it was.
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
     * The plural form follows the picker's current value, so the label changes grammar as the user
     * scrolls.
     */
    final void updateLabel() {
        Resources r = context.getResources();
        titleView.setText(String.format(r.getQuantityText(R.plurals.snooze_time_label,
                minutesPicker.getValue()).toString()));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Only a confirmed close saves; cancelling keeps the old value. clearFocus first commits
        // any number typed into the picker's text field before it is read.
        if (positiveResult) {
            minutesPicker.clearFocus();
            minutes = minutesPicker.getValue();
            persistString(Integer.toString(minutes));
            updateSummary();
        }
    }

    /**
     * minutes both chooses the plural form and fills it, so 1 yields the singular text with 1 in
     * it.
     */
    public void updateSummary() {
        Resources r = context.getResources();
        setSummary(String.format(r.getQuantityText(R.plurals.snooze_time_summary, minutes).toString(), minutes));
    }
}
