/*
 * Holds the snooze length in minutes, persisted as a string that defaults to "10", and shows it as
 * a plural summary. The constructor and onSetInitialValue both load the persisted string into
 * value, which SnoozeLengthDialogFragment reads as its starting point. setLength, called by that
 * fragment on confirmation, persists the new number, updates value and rewrites the summary.
 */
package com.teltario.deskclock.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import androidx.preference.DialogPreference;

import com.teltario.deskclock.R;

import app.alarm.util.DeviceUtil;

public class SnoozeLengthPreference extends DialogPreference {

    /**
     * Package-private so SnoozeLengthDialogFragment can read it when the dialog opens.
     */
    int value;
    private final Context mContext;

    private final static String TAG = DeviceUtil.logPrefix + "SnoozeLengthDialog";

    public SnoozeLengthPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        String defaultValue = "10";
        String result = getPersistedString(defaultValue);
        value = Integer.parseInt(result);
        setSummary(value);
    }

    public void setLength(int length) {
        // Stored as a string to match the getPersistedString calls that read it back.
        persistString(String.valueOf(length));

        value = length;
        setSummary(length);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default value is read as a string
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        super.onSetInitialValue(defaultValue);
        String defaultVale = "10";
        String restorePersistedValue = getPersistedString(defaultVale);
        if(DeviceUtil.debug) {
            Log.i(TAG, "onSetInitialValue, restorePersistedValue " + restorePersistedValue);
        }
        // A stored string that is not a plain integer would make parseInt throw here.
        if(restorePersistedValue != null) value = Integer.parseInt(restorePersistedValue);
        setSummary(value);
    }

    @Override
    public void setSummary(int transValue) {
        if(DeviceUtil.debug) {
            Log.i(TAG, "setSummary " + transValue);
        }
        // For 5 the quantity lookup picks the plural form, and String.format then inserts 5 into
        // it.
        String lengthSummary = mContext.getResources().getQuantityText(R.plurals.snooze_duration, transValue).toString();
        setSummary(String.format(lengthSummary, transValue));
    }
}
