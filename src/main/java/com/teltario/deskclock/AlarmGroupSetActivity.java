/*
 * Lets the user choose which alarms belong to an alarm group and name it. The group is either a
 * new one numbered one past AlarmUtils.getAlarmGroup, or the existing one passed in the "group"
 * extra. onCreate sets the label and the starting selection, then a loader delivers alarm rows
 * that GroupAlarmAdapter binds with checkboxes. Row clicks, checkbox changes and the select-all
 * box all edit the shared selectedAlarmIds list, which is kept across recreation together with
 * originalAlarmIds. On done, saveGroup reads the label, the adapter compares the selection with
 * the original members and starts a GroupUpdateTask, and the activity returns the group id or -1.
 */
package com.teltario.deskclock;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import analytics.Analytics;
import base.BaseActivity;
import com.teltario.commonresx.widget.AsusResxBottomButtonBar;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import app.alarm.util.DeviceUtil;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AlarmGroupSetActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private static final String TAG = DeviceUtil.logPrefix + "AlarmGroupSet";

    private GroupAlarmAdapter adapter;
    private boolean isNewGroup;
    private CheckBox selectAllBox;
    private AsusResxBottomButtonBar bottomButtonBar;

    private int groupId;
    private String groupLabel;

    /**
     * Alarm ids that were in the group when editing began; saveSelection strips the still-selected
     * ids, so afterwards it holds the removed ones.
     */
    private final ArrayList originalAlarmIds = new ArrayList<Integer>();
    /**
     * Current selection, shared by the activity and the adapter's click handlers; duplicates are
     * avoided by checking contains before each add.
     */
    private ArrayList selectedAlarmIds = new ArrayList<Integer>();

    /**
     * Same cursor the adapter shows, kept so the select-all handler can walk every row.
     */
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_hand_edit_layout);
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.alarm_group_set_activity, mainLayout);
        CollapsingToolbarLayout layout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        layout.setTitle(getResources().getString(R.string.create_group));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.create_group));
        setSupportActionBar(toolbar);

        // A missing "group" extra means a new group; for example, if getAlarmGroup returns 3, the
        // new group gets id 4.
        isNewGroup = !getIntent().hasExtra("group");
        groupId = isNewGroup ? AlarmUtils.getAlarmGroup(this) + 1 : getIntent().getIntExtra("group", AlarmUtils.getAlarmGroup(this) + 1);

        // A group with alarms but no stored entry shows the default label, as the alarm tab does.
        AlarmGroup storedGroup = isNewGroup ? null : AlarmGroupStore.getGroup(this, groupId);
        if (storedGroup == null) {
            // For example, id 4 with no stored entry gets the default label followed by " 4".
            groupLabel = getResources().getString(R.string.alarm_group_default_label) + " " + groupId;
        } else {
            groupLabel = storedGroup.getLabel();
        }

        // After recreation, both lists come from the saved bundle instead of the database, so
        // unsaved ticks survive; originalAlarmIds is final, so the saved ids are appended to it.
        if (savedInstanceState != null) {
            selectedAlarmIds = savedInstanceState.getIntegerArrayList("SELECTED_ALARMS");
            ArrayList<Integer> savedOriginalIds = savedInstanceState.getIntegerArrayList("ORIGINAL_ALARMS");
            if (savedOriginalIds != null) {
                originalAlarmIds.addAll(savedOriginalIds);
            }
        } else {
            // A new group starts empty; an existing group starts with all its current members
            // selected.
            selectedAlarmIds = isNewGroup ? new ArrayList<>() : loadGroupAlarms();
        }

        EditText groupLabelEditText = (EditText) findViewById(R.id.ev_group_label);
        groupLabelEditText.setText(groupLabel);
        selectAllBox = (CheckBox) findViewById(R.id.select_all_onoff);
        bottomButtonBar = (AsusResxBottomButtonBar) findViewById(R.id.bottom_button_bar);

        setupBottomButtonBar(bottomButtonBar, this);
        ListView listView = (ListView) findViewById(R.id.item_list);
        adapter = new GroupAlarmAdapter(this);
        listView.setAdapter(adapter);
        // Rows arrive later in onLoadFinished; until then the adapter has no cursor.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        // The loader query is bound to groupId, which must be set before initLoader runs in
        // onCreate.
        return AlarmUtils.createGroupAlarmsLoader(this, groupId);
    }

    /**
     * Fills originalAlarmIds with the alarms whose _group column equals groupId, copies them into
     * selectedAlarmIds and returns that same list, so the caller's assignment keeps the same
     * object.
     */
    private ArrayList loadGroupAlarms() {

        final List<Alarm> alarms = AlarmUtils.getAlarms(getContentResolver(),
                "_group=" + groupId, null);
        for (Alarm alarm : alarms) {
            originalAlarmIds.add(alarm.id);
        }

        selectedAlarmIds.addAll(originalAlarmIds);
        return selectedAlarmIds;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu with its done item is only inflated when the layout has no bottom button bar,
        // so done is never offered in both places.
        if (bottomButtonBar == null) {
            getMenuInflater().inflate(R.menu.alarm_edit_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists are saved because saveSelection needs the original members to work out which
        // alarms were removed.
        outState.putIntegerArrayList("SELECTED_ALARMS", selectedAlarmIds);
        outState.putIntegerArrayList("ORIGINAL_ALARMS", originalAlarmIds);
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        // The adapter and the select-all handler must use the same cursor, so both are updated
        // together.
        adapter.swapCursor(data);
        cursor = data;
        // Only checks the box, never unchecks it; for example, 4 rows with 4 selected ids ticks
        // select-all.
        if (adapter.getCount() == selectedAlarmIds.size()) {
            selectAllBox.setChecked(true);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.swapCursor(null);
    }

    private void setSelectionState(boolean bol) {

    }

    private void saveGroup() {
        // The label is read only at save time, so edits take effect solely through done.
        groupLabel = ((EditText) findViewById(R.id.ev_group_label)).getText().toString();
        adapter.saveSelection();
        Intent result = new Intent();
        // The result is set before the background task finishes; -1 tells the caller the selection
        // was empty, which for an existing group means removal.
        result.putExtra("group_id", selectedAlarmIds.isEmpty() ? -1 : groupId);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.menu_item_done) {
            saveGroup();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.menu_item_cancel) {
            finish();
        } else if (id == R.id.menu_item_done) {
            saveGroup();
        }
    }

    public void clickSelectAll(View view) {
        // Toggles the box first, because clickSelectAllBtn acts on the box's state at call time.
        selectAllBox.setChecked(!selectAllBox.isChecked());
        clickSelectAllBtn(view);
    }

    public void clickSelectAllBtn(View view) {
        // Reads the alarm id from cursor column 0 of each row. Any exception, such as when no
        // cursor has loaded yet, is printed and ends the loop, leaving whatever was added up to
        // that point.
        try {
            if (selectAllBox.isChecked()) {
                setSelectionState(true);
                cursor.moveToFirst();
                do {
                    int alarmId = cursor.getInt(0);
                    if (!selectedAlarmIds.contains(alarmId)) {
                        selectedAlarmIds.add(alarmId);
                    }
                }
                while (cursor.moveToNext());

            } else {
                setSelectionState(false);
                // Unchecking clears every selection, including ids that are not among the listed
                // rows.
                selectedAlarmIds.clear();
            }
            // Redraws the rows so each checkbox picks up the new selection in bindView.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class GroupAlarmAdapter extends CursorAdapter {

        private final Context context;
        private final LayoutInflater inflater;
        /**
         * Side result of formatTime, read by bindView right after the call; it stays empty in
         * 24-hour mode.
         */
        private String amPmText = "";

        public GroupAlarmAdapter(Context context) {
            super(context, null, 0);
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * The hour pattern follows AlarmUtils.is24Hour, not the is24Hour argument, which only
         * decides whether amPmText is set. Example in 12-hour mode: hour 14 and minute 5 give
         * "2:05", and amPmText becomes the locale's PM string because HOUR_OF_DAY 14 falls after
         * noon.
         */
        private String formatTime(int hour, int minute, boolean is24Hour) {
            amPmText = "";
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            CharSequence hourFormat = DateFormat.format(AlarmUtils.is24Hour(getBaseContext()) ? "kk" : "h", c);
            CharSequence minuteFormat = DateFormat.format(":mm", c);

            if (is24Hour) {
                return "" + hourFormat + minuteFormat;
            }

            boolean isAm = c.get(Calendar.AM_PM) == Calendar.AM;
            DateFormatSymbols dfs = new DateFormatSymbols();
            String amStr = dfs.getAmPmStrings()[0];
            String pmStr = dfs.getAmPmStrings()[1];
            amPmText = isAm ? amStr : pmStr;

            return "" + hourFormat + minuteFormat;
        }

        private void updateGroup(Integer[] selectedIds, Integer[] removedIds) {
            Log.i(TAG, "update group: " + groupId + ", " + groupLabel + ", alarm id: " +
                    Arrays.toString(selectedIds) + ", removed alarm id: " + Arrays.toString(removedIds));

            // A new group with nothing selected is never created, and no task runs.
            if (isNewGroup && selectedIds.length == 0) {
                return;
            }

            // For example, existing group 3 with originals [5, 7] and selection [7, 9] gets
            // UPDATE_GROUP with removed [5]; the same group with an empty selection gets
            // REMOVE_GROUP.
            GroupUpdateTask.Action action = isNewGroup
                    ? GroupUpdateTask.Action.ADD_GROUP
                    : selectedIds.length == 0
                    ? GroupUpdateTask.Action.REMOVE_GROUP
                    : GroupUpdateTask.Action.UPDATE_GROUP;

            GroupUpdateTask task = new GroupUpdateTask(context, action,
                    groupId, groupLabel, selectedIds, removedIds);
            // Runs on the shared thread pool, so the update can still be running after finish()
            // closes the activity.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedIds);
        }

        private void onRowClicked(ViewHolder viewHolder, Alarm alarm, Cursor cursor, View view) {
            // Calling setChecked here also fires the checkbox listener set in bindView, which
            // repeats the list update; the contains checks keep the id from being added twice.
            if (!viewHolder.checkBox.isChecked()) {
                viewHolder.checkBox.setChecked(true);
                if (!selectedAlarmIds.contains(alarm.id)) {
                    selectedAlarmIds.add(alarm.id);
                }

                // Checking the select-all box here only changes its state; it does not run
                // clickSelectAllBtn. The isClosed check avoids reading the count of a cursor
                // already replaced by the loader.
                if (!cursor.isClosed() && selectedAlarmIds.size() == cursor.getCount()) {
                    setSelectionState(true);
                    selectAllBox.setChecked(true);
                }

            } else {
                viewHolder.checkBox.setChecked(false);
                // The cast makes remove match the id by value rather than treat it as a list
                // index.
                selectedAlarmIds.remove((Integer) alarm.id);
                setSelectionState(false);
                selectAllBox.setChecked(false);
            }
        }

        private void onCheckedChanged(Alarm alarm, Cursor cursor, CompoundButton checkBox, boolean isChecked) {
            if (isChecked) {
                if (!selectedAlarmIds.contains(alarm.id)) {
                    selectedAlarmIds.add(alarm.id);
                }

                if (!cursor.isClosed() && selectedAlarmIds.size() == cursor.getCount()) {
                    setSelectionState(true);
                    selectAllBox.setChecked(true);
                }

            } else {
                selectedAlarmIds.remove((Integer) alarm.id);
                setSelectionState(false);
                selectAllBox.setChecked(false);
            }
        }

        /**
         * Copies the selection into an array, then works out removed ids as original members no
         * longer selected, and hands both to updateGroup. This changes originalAlarmIds, so it
         * should only run once, right before finishing.
         */
        private void saveSelection() {
            Integer[] selectedIds = new Integer[selectedAlarmIds.size()];
            int i1 = 0;
            for (int alarmId : (ArrayList<Integer>) selectedAlarmIds) {
                selectedIds[i1] = alarmId;
                i1++;
            }

            // Whatever is left of the original members was removed from the group
            originalAlarmIds.removeAll(selectedAlarmIds);

            Integer[] removedIds = new Integer[originalAlarmIds.size()];
            int i2 = 0;
            for (int alarmId : (ArrayList<Integer>) originalAlarmIds) {
                removedIds[i2] = alarmId;
                i2++;
            }

            updateGroup(selectedIds, removedIds);
            Analytics.onGroupUpdated();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final Alarm alarm = new Alarm(cursor);
            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            // The listener is cleared first so that setting the recycled checkbox below does not
            // fire the previous alarm's handler and change the selection.
            viewHolder.checkBox.setOnCheckedChangeListener(null);

            String timeString;
            String am = "";
            boolean is24Hour = AlarmUtils.is24Hour(getBaseContext());

            timeString = formatTime(alarm.hour, alarm.minutes, is24Hour);
            am = amPmText;

            viewHolder.timeText.setText(timeString);

            // Day text priority: a weekly repeat, then the first specific date with ", ... " if
            // there are more, then the holiday type, otherwise hidden.
            if (alarm.repeating) {
                viewHolder.daysText.setText(alarm.daysOfWeek.toDisplayString(this.context));
                viewHolder.daysText.setContentDescription(alarm.daysOfWeek.toAccessibilityString(this.context));
                viewHolder.daysText.setVisibility(View.VISIBLE);
            } else if (alarm.hasDates()) {
                String daysOfWeekStr = "";
                daysOfWeekStr += HolidayAlarmUtils.formatRelativeDate(resources, alarm.getSpecificDate(0), Alarm.DayNameStyle.SHORT) +
                        (alarm.hasMultipleDates() ? ", ... " : "");
                viewHolder.daysText.setText(daysOfWeekStr);
                viewHolder.daysText.setVisibility(View.VISIBLE);
            } else if (alarm.isHolidayAlarm()) {
                String workingDays = getResources().getString(R.string.workingdays);
                String holidays = getResources().getString(R.string.holidays);
                // holidayType 1 maps to working days and 2 to holidays.
                String alarmType = new String[]{workingDays, holidays}[alarm.holidayType - 1];
                viewHolder.daysText.setText(alarmType);
                viewHolder.daysText.setVisibility(View.VISIBLE);

            } else {
                viewHolder.daysText.setVisibility(View.GONE);
            }

            if (alarm.label == null || alarm.label.length() == 0) {
                viewHolder.labelText.setVisibility(View.GONE);
            } else {
                viewHolder.labelText.setText(alarm.label);
                viewHolder.labelText.setVisibility(View.VISIBLE);
                viewHolder.labelText.setContentDescription(alarm.label);
            }

            // The checkbox state always comes from selectedAlarmIds, so it survives scrolling and
            // row reuse.
            viewHolder.checkBox.setChecked(selectedAlarmIds.contains(alarm.id));

            GroupAlarmAdapter adapter = this;
            // The lambdas capture this row's alarm and cursor, so each click acts on the alarm
            // that was bound.
            view.setOnClickListener(clickView -> adapter.onRowClicked(viewHolder, alarm, cursor, clickView));

            viewHolder.checkBox.setOnCheckedChangeListener((checkBox, isChecked) -> adapter.onCheckedChanged(alarm, cursor, checkBox, isChecked));

            // In 24-hour mode the AM/PM view is not written.
            if (!am.isEmpty()) {
                viewHolder.ampmText.setText(am);
            }

            if (cursor.isFirst()) {
                setSelectionState(selectAllBox.isChecked());
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Returns no view when the cursor can't reach the position, for example after the data
            // shrank.
            if (!getCursor().moveToPosition(position)) {
                return null;
            }

            // A row that is still translated is not reused
            if (view != null) {
                // A recycled row that is still offset by a translation gets a fresh view instead
                // of being reused in that shifted position.
                if (view.getTranslationX() != 0 || view.getTranslationY() != 0)
                {
                    view = newView(context, getCursor(), viewGroup);
                }
            } else {
                view = newView(context, getCursor(), viewGroup);
            }
            bindView(view, context, getCursor());
            return view;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View row = inflater.inflate(R.layout.alarm_edit_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.timeText = (TextView) row.findViewById(R.id.alarm_time);
            viewHolder.daysText = (TextView) row.findViewById(R.id.alarm_days);
            viewHolder.checkBox = (CheckBox) row.findViewById(R.id.onoff);
            viewHolder.ampmText = (TextView) row.findViewById(R.id.alarm_time_ampm);
            viewHolder.labelText = (TextView) row.findViewById(R.id.alarm_label);
            row.setTag(viewHolder);

            return row;
        }

        /**
         * Caches the row's child views in the row tag so bindView avoids a findViewById on every
         * bind.
         */
        private class ViewHolder {
            private TextView timeText;
            private TextView daysText;
            private TextView labelText;
            private TextView ampmText;
            private CheckBox checkBox;
        }
    }
}
