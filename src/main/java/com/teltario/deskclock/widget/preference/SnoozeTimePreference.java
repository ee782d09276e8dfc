/*
 * Holds the snooze time setting, an integer persisted as a string that defaults to "3", and shows
 * it as a plural summary. The constructor and onSetInitialValue both load the persisted string
 * into value, which SnoozeTimeDialogFragment uses as its starting value. setTime, called by that
 * fragment on confirmation, persists the number, updates value and refreshes the summary.
 */
package com.teltario.deskclock.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import androidx.preference.DialogPreference;

import com.teltario.deskclock.R;

import app.alarm.util.DeviceUtil;

public class SnoozeTimePreference extends DialogPreference {

    /**
     * Package-private so SnoozeTimeDialogFragment can read the current setting.
     */
    int value;
    private final Context mContext;

    private final static String TAG = DeviceUtil.logPrefix + "SnoozeTimeDialog";

    public SnoozeTimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        String defaultVale = "3";
        String result = getPersistedString(defaultVale);
        value = Integer.parseInt(result);
        setSummary(value);
    }

    public void setTime(int time) {
        // Persisted as a string so the getPersistedString reads in the constructor and
        // onSetInitialValue can parse it.
        persistString(String.valueOf(time));

        value = time;
        setSummary(time);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default value is read as a string
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        super.onSetInitialValue(defaultValue);
        String defaultVale = "3";
        String restorePersistedValue = getPersistedString(defaultVale);
        if(DeviceUtil.debug) {
            Log.i(TAG, "onSetInitialValue, restorePersistedValue " + restorePersistedValue);
        }
        // A persisted string that is not a plain integer would make parseInt throw.
        if(restorePersistedValue != null) value = Integer.parseInt(restorePersistedValue);
        setSummary(value);
    }

    @Override
    public void setSummary(int time) {
        // For 0 the quantity lookup uses 1 to choose the wording, but String.format still inserts
        // 0.
        String intervalLabel = mContext.getResources().getQuantityText(
                R.plurals.snooze_time_summary, (time == 0 ? 1 : time)).toString();
        setSummary(String.format(intervalLabel, time));
    }
}
