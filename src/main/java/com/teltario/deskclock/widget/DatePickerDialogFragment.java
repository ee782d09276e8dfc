/*
 * Keeps an editable set of alarm dates in a dialog built in code: a DatePicker, a button that adds
 * or removes the picked date, and a text line that lists the set. The set starts from the
 * arguments or, after recreation, from the saved state. Every change to the picker or the set goes
 * through updateViews, so the button label and the list stay current.
 */
package com.teltario.deskclock.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.deskclock.AlarmSetActivity;
import com.teltario.deskclock.R;

import java.util.Locale;
import java.util.TreeSet;

/**
 * Chooses the dates of an alarm. Each press of the add/remove button toggles the date shown in
 * the picker; OK hands the chosen dates, as sorted "yyyy-MM-dd" strings, to
 * {@link AlarmSetActivity#onDatesSelected(String[])}.
 */
public class DatePickerDialogFragment extends DialogFragment {
    private static final String KEY_DATES = "dates";

    /**
     * TreeSet keeps the strings unique and sorted; with zero-padded yyyy-MM-dd, string order is
     * calendar order.
     */
    private final TreeSet<String> dates = new TreeSet<>();
    private DatePicker datePicker;
    private TextView datesView;
    private Button toggleButton;

    public static DatePickerDialogFragment newInstance(String[] dates) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray(KEY_DATES, dates);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state takes precedence over the arguments, so dates toggled before recreation are
        // kept; a null array from either source leaves the set empty.
        String[] initial = savedInstanceState != null ? savedInstanceState.getStringArray(KEY_DATES)
                : getArguments().getStringArray(KEY_DATES);
        if (initial != null) {
            for (String date : initial) {
                dates.add(date);
            }
        }
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(getActivity());
        datePicker.setOnDateChangedListener((view, year, month, day) -> updateViews());
        toggleButton = new Button(getActivity());
        toggleButton.setOnClickListener(v -> {
            String date = pickedDate();
            // remove returns false when the date was absent, so one press adds the date and the
            // next press removes it.
            if (!dates.remove(date)) {
                dates.add(date);
            }
            updateViews();
        });
        datesView = new TextView(getActivity());
        content.addView(datePicker);
        content.addView(toggleButton);
        content.addView(datesView);
        // This must run after all three views exist, because it reads the picker and writes to
        // both other views.
        updateViews();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_dates)
                .setView(content)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Only an AlarmSetActivity host receives the dates; Cancel, or any other host,
                    // drops them.
                    if (getActivity() instanceof AlarmSetActivity) {
                        ((AlarmSetActivity) getActivity()).onDatesSelected(dates.toArray(new String[0]));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray(KEY_DATES, dates.toArray(new String[0]));
    }

    private String pickedDate() {
        // getMonth is zero-based, hence the +1; padding keeps month 09 sorting before 10, which an
        // unpadded 9 would not, and Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%04d-%02d-%02d",
                datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
    }

    private void updateViews() {
        toggleButton.setText(dates.contains(pickedDate()) ? R.string.remove_date : R.string.add_date);
        datesView.setText(TextUtils.join(", ", dates));
    }
}
