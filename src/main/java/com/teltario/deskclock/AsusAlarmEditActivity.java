/*
 * Lets the user tick alarms for deletion in an expandable list grouped by alarm group, then hands
 * the ticked ids to a background delete task. The loader delivers an alarm cursor to
 * onLoadFinished, and bindAlarms turns it into a group-id list and a group-to-alarms map shared
 * with the adapter. Selection lives in checkedAlarmIds, which survives recreation, and
 * checkedGroupIds, which getGroupView rebuilds as it draws each group. Every row, group or
 * select-all click edits these lists and then redraws through notifyDataSetChanged. Done, from the
 * menu or the bottom bar, stops the loader and passes both lists to
 * AlarmFragment.DeleteAlarmsTask.
 */
package com.teltario.deskclock;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import com.teltario.commonresx.widget.AsusResxBottomButtonBar;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import app.alarm.util.DeviceUtil;

public class AsusAlarmEditActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    private ExpandableListView alarmList;
    /**
     * Group ids in display order. The adapter holds this same list object, so clearing it in
     * bindAlarms empties the adapter's view of it too.
     */
    private ArrayList groupIds;
    /**
     * Ids of alarms the user has ticked, kept free of duplicates by contains checks before each
     * add. Saved and restored under ALARM_CHECKEDLIST.
     */
    private ArrayList checkedAlarmIds;
    /**
     * Ids of groups whose alarms are all ticked. getGroupView adds or removes a group only when
     * that group is drawn.
     */
    private ArrayList checkedGroupIds;
    private AlarmListAdapter adapter;
    private CheckBox selectAllCheckBox;
    /**
     * Row count of the last cursor. Reaching it with checkedAlarmIds.size() is what ticks the
     * select-all box.
     */
    private int alarmCount;
    private AsusResxBottomButtonBar bottomButtonBar;
    /**
     * Last cursor from the loader, walked again by the select-all button.
     */
    private Cursor cursor;
    /**
     * Group id mapped to that group's alarms in cursor order. Id 0 holds alarms with no group.
     */
    private HashMap alarmsByGroup = new HashMap();

    /**
     * Reads groupIds and alarmsByGroup only through the references bindAlarms hands it. All tick
     * state is read from and written to the outer activity's lists.
     */
    private class AlarmListAdapter extends BaseExpandableListAdapter {
        private final ArrayList groups;
        private HashMap alarmsByGroup;
        private ArrayList groupIds;
        private final LayoutInflater inflater;
        /**
         * Set as a side effect of formatTime and read afterwards by getChildView. It is empty in
         * 24-hour mode.
         */
        private String ampmLabel;

        /**
         * Views looked up once per inflated row and stored in the row's tag, so recycled rows skip
         * findViewById. GroupViewHolder does the same for group headers.
         */
        private class ChildViewHolder {
            TextView timeView;
            TextView daysView;
            CheckBox checkBox;
            TextView ampmView;
            TextView labelView;
            private ChildViewHolder() {
            }
        }

        private class GroupViewHolder {
            View headerLayout;
            TextView label;
            View selectAllLayout;
            TextView selectAllLabel;
            CheckBox checkBox;
            private GroupViewHolder() {
            }
        }

        private AlarmListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            // Group labels are loaded once here. A label added later shows as an empty name until
            // the adapter is rebuilt.
            this.groups = AlarmGroupStore.getGroups(context);
        }

        /**
         * Builds the time text without AM/PM and leaves the marker in ampmLabel. For hour 13 and
         * minute 5 in 12-hour mode this gives "1:05" with the second entry of getAmPmStrings. In
         * 24-hour mode "kk" gives "13:05" and the label stays empty.
         */
        private String formatTime(int hour, int minute, boolean is24Hour) {
            this.ampmLabel = "";
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            String hourString = DateFormat.format(
                    AlarmUtils.is24Hour(AsusAlarmEditActivity.this.getBaseContext()) ? "kk" : "h", calendar).toString();
            String minuteString = DateFormat.format(":mm", calendar).toString();
            if (is24Hour) {
                return "" + hourString + minuteString;
            }
            boolean isAm = calendar.get(Calendar.AM_PM) == Calendar.AM;
            String[] amPmStrings = new DateFormatSymbols().getAmPmStrings();
            String amLabel = amPmStrings[0];
            String pmLabel = amPmStrings[1];
            this.ampmLabel = isAm ? amLabel : pmLabel;
            return "" + hourString + minuteString;
        }

        /**
         * Runs the delete task on the shared thread pool, so several tasks may run in parallel
         * rather than one after another.
         */
        private void runUpdate(Integer[] groupIds, Integer[] alarmIds) {
            new AlarmFragment.DeleteAlarmsTask(AsusAlarmEditActivity.this.context, groupIds)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, alarmIds);
        }

        /**
         * Copies both id lists into arrays for the task. Nothing runs when no alarm is ticked,
         * even if groups are ticked.
         */
        private void applyChanges() {
            int i = 0;
            if (AsusAlarmEditActivity.this.checkedAlarmIds.size() > 0) {
                Integer[] alarmIds = new Integer[AsusAlarmEditActivity.this.checkedAlarmIds.size()];
                int index = 0;
                for (Integer id : (ArrayList<Integer>) AsusAlarmEditActivity.this.checkedAlarmIds) {
                    alarmIds[index] = id;
                    index++;
                }
                Integer[] groupIds = new Integer[AsusAlarmEditActivity.this.checkedGroupIds.size()];
                for (Integer groupId : (ArrayList<Integer>) AsusAlarmEditActivity.this.checkedGroupIds) {
                    groupIds[i] = groupId;
                    i++;
                }
                runUpdate(groupIds, alarmIds);
            }
        }

        /**
         * Ids are plain positions, which matches hasStableIds returning false.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return (long) childPosition;
        }

        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder tempHolder;
            // A new row is inflated only when the list has none to recycle. Otherwise the holder
            // comes back from the tag.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.alarm_edit_item, null);
                tempHolder = new ChildViewHolder();
                tempHolder.timeView = (TextView) convertView.findViewById(R.id.alarm_time);
                tempHolder.daysView = (TextView) convertView.findViewById(R.id.alarm_days);
                tempHolder.checkBox = (CheckBox) convertView.findViewById(R.id.onoff);
                tempHolder.ampmView = (TextView) convertView.findViewById(R.id.alarm_time_ampm);
                tempHolder.labelView = (TextView) convertView.findViewById(R.id.alarm_label);
                convertView.setTag(tempHolder);
            } else {
                tempHolder = (ChildViewHolder) convertView.getTag();
            }
            final Alarm alarm = getChild(groupPosition, childPosition);
            final ChildViewHolder holder = tempHolder;
            // Detached before the setChecked calls below, so setting state on a recycled row does
            // not fire a listener still bound to the row's previous alarm.
            holder.checkBox.setOnCheckedChangeListener(null);
            boolean is24Hour = AlarmUtils.is24Hour(AsusAlarmEditActivity.this.getBaseContext());
            holder.timeView.setText(formatTime(alarm.hour, alarm.minutes, is24Hour));
            if (alarm.repeating) {
                holder.daysView.setText(alarm.daysOfWeek.toString(AsusAlarmEditActivity.this.context));
                holder.daysView.setContentDescription(alarm.daysOfWeek.toAccessibilityString(AsusAlarmEditActivity.this.context));
                holder.daysView.setVisibility(View.VISIBLE);
            } else if (alarm.hasDates()) {
                // Only the first specific date is shown, and ", ... " marks that more follow.
                String daysText = HolidayAlarmUtils.formatRelativeDate(AsusAlarmEditActivity.this.resources, alarm.getSpecificDate(0), Alarm.DayNameStyle.SHORT);
                if(alarm.hasMultipleDates()){
                    daysText += ", ... ";
                }
                holder.daysView.setText(daysText);
                holder.daysView.setVisibility(View.VISIBLE);
            } else if (alarm.isHolidayAlarm()) {
                // holidayType 1 picks the working-days text and 2 picks the holidays text. Any
                // other value falls outside the two-element array.
                holder.daysView.setText(new String[]{AsusAlarmEditActivity.this.getResources().getString(R.string.workingdays), AsusAlarmEditActivity.this.getResources().getString(R.string.holidays)}[alarm.holidayType - 1]);
                holder.daysView.setVisibility(View.VISIBLE);
            } else {
                holder.daysView.setVisibility(View.GONE);
            }
            if (alarm.label == null || alarm.label.length() == 0) {
                holder.labelView.setVisibility(View.GONE);
            } else {
                holder.labelView.setText(alarm.label);
                holder.labelView.setVisibility(View.VISIBLE);
                holder.labelView.setContentDescription(alarm.label);
            }
            // The tick is taken from checkedAlarmIds rather than the recycled checkbox, so
            // scrolling never carries a tick over to another alarm.
            if (AsusAlarmEditActivity.this.checkedAlarmIds.contains(Integer.valueOf(alarm.id))) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // Tapping anywhere on the row toggles the tick. Unticking also clears the select-all
            // box, and ticking the last unticked alarm sets it.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(false);
                        AsusAlarmEditActivity.this.checkedAlarmIds.remove(Integer.valueOf(alarm.id));
                        AsusAlarmEditActivity.this.setSelectAllState(false);
                        AsusAlarmEditActivity.this.selectAllCheckBox.setChecked(false);
                    } else {
                        holder.checkBox.setChecked(true);
                        if (!AsusAlarmEditActivity.this.checkedAlarmIds.contains(Integer.valueOf(alarm.id))) {
                            AsusAlarmEditActivity.this.checkedAlarmIds.add(Integer.valueOf(alarm.id));
                        }
                        if (AsusAlarmEditActivity.this.checkedAlarmIds.size() == AsusAlarmEditActivity.this.alarmCount) {
                            AsusAlarmEditActivity.this.setSelectAllState(true);
                            AsusAlarmEditActivity.this.selectAllCheckBox.setChecked(true);
                        }
                    }
                    AlarmListAdapter.this.notifyDataSetChanged();
                }
            });
            // The isPressed check makes only a direct touch on the box act, so the programmatic
            // setChecked calls above and in the click handler do not run this logic a second time.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        if (isChecked) {
                            if (!AsusAlarmEditActivity.this.checkedAlarmIds.contains(Integer.valueOf(alarm.id))) {
                                AsusAlarmEditActivity.this.checkedAlarmIds.add(Integer.valueOf(alarm.id));
                            }
                            if (AsusAlarmEditActivity.this.checkedAlarmIds.size() == AsusAlarmEditActivity.this.alarmCount) {
                                AsusAlarmEditActivity.this.setSelectAllState(true);
                                AsusAlarmEditActivity.this.selectAllCheckBox.setChecked(true);
                            }
                        } else {
                            AsusAlarmEditActivity.this.checkedAlarmIds.remove(Integer.valueOf(alarm.id));
                            AsusAlarmEditActivity.this.setSelectAllState(false);
                            AsusAlarmEditActivity.this.selectAllCheckBox.setChecked(false);
                        }
                        AlarmListAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            // The AM/PM view is written only when formatTime produced a label.
            if (!this.ampmLabel.isEmpty()) {
                holder.ampmView.setText(this.ampmLabel);
            }
            return convertView;
        }

        /**
         * Returns 0 before the first load, or when the group id has no entry in the map.
         */
        public int getChildrenCount(int groupPosition) {
            if (this.alarmsByGroup == null || this.groupIds == null || !this.alarmsByGroup.containsKey(this.groupIds.get(groupPosition))) {
                return 0;
            }
            return ((ArrayList) this.alarmsByGroup.get(this.groupIds.get(groupPosition))).size();
        }

        /**
         * Assumes the group exists in the map. getChildrenCount guards that case, but this method
         * does not.
         */
        public Alarm getChild(int groupPosition, int childPosition) {
            return (Alarm) ((ArrayList) this.alarmsByGroup.get(this.groupIds.get(groupPosition))).get(childPosition);
        }

        public ArrayList getGroup(int groupPosition) {
            return (ArrayList) this.alarmsByGroup.get(this.groupIds.get(groupPosition));
        }

        public int getGroupCount() {
            return this.groupIds != null ? this.groupIds.size() : 0;
        }

        public long getGroupId(int groupPosition) {
            return (long) groupPosition;
        }

        /**
         * Draws a group header and derives its checkbox from how many of the group's alarms are
         * ticked. That check also keeps checkedGroupIds in step.
         */
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder tempHolder;
            final int groupId = ((Integer) this.groupIds.get(groupPosition)).intValue();
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.alarm_edit_group_item, null);
                tempHolder = new GroupViewHolder();
                tempHolder.headerLayout = convertView.findViewById(R.id.header_layout);
                tempHolder.label = (TextView) convertView.findViewById(R.id.label);
                tempHolder.selectAllLayout = convertView.findViewById(R.id.group_select_all_layout);
                tempHolder.selectAllLabel = (TextView) convertView.findViewById(R.id.group_select_all_label);
                tempHolder.checkBox = (CheckBox) convertView.findViewById(R.id.onoff);
                convertView.setTag(tempHolder);
            } else {
                tempHolder = (GroupViewHolder) convertView.getTag();
            }
            final GroupViewHolder holder = tempHolder;
            holder.label.setTextColor(AsusAlarmEditActivity.this.themeHelper.textColor);
            // Group id 0 gathers alarms without a group. It gets a fixed label and no per-group
            // select-all.
            if (groupId == 0) {
                if (!DeviceUtil.alwaysTrue()) {
                    holder.headerLayout.setVisibility(View.GONE);
                }
                holder.label.setText(AsusAlarmEditActivity.this.getResources().getString(R.string.ungroup_label));
                holder.selectAllLayout.setVisibility(View.GONE);
            } else {
                // The label is found by matching the id against the groups loaded when the adapter
                // was built. When no group matches, the label stays empty.
                String name = "";
                if (this.groups != null) {
                    Iterator it = this.groups.iterator();
                    while (it.hasNext()) {
                        AlarmGroup group = (AlarmGroup) it.next();
                        if (group.getId() == groupId) {
                            name = group.getLabel();
                            break;
                        }
                    }
                }
                holder.label.setText(name);
                holder.selectAllLabel.setText(AsusAlarmEditActivity.this.getResources().getString(R.string.select_all));
                holder.selectAllLayout.setVisibility(View.VISIBLE);
            }
            holder.checkBox.setOnCheckedChangeListener(null);
            final ArrayList alarms = getGroup(groupPosition);
            if (alarms != null) {
                int checkedNum = 0;
                Iterator it2 = alarms.iterator();
                while (it2.hasNext()) {
                    if (AsusAlarmEditActivity.this.checkedAlarmIds.contains(Integer.valueOf(((Alarm) it2.next()).id))) {
                        checkedNum++;
                    }
                }
                // With 3 alarms and all 3 ticked, the group is ticked and its id is added to
                // checkedGroupIds. With 2 of 3 ticked, it is unticked and its id removed.
                if (alarms.size() == checkedNum) {
                    holder.checkBox.setChecked(true);
                    if (!(AsusAlarmEditActivity.this.checkedGroupIds == null || AsusAlarmEditActivity.this.checkedGroupIds.contains(Integer.valueOf(groupId)))) {
                        AsusAlarmEditActivity.this.checkedGroupIds.add(Integer.valueOf(groupId));
                    }
                } else {
                    holder.checkBox.setChecked(false);
                    if (!(AsusAlarmEditActivity.this.checkedGroupIds == null || !AsusAlarmEditActivity.this.checkedGroupIds.contains(Integer.valueOf(groupId)))) {
                        AsusAlarmEditActivity.this.checkedGroupIds.remove(Integer.valueOf(groupId));
                    }
                }
            }
            // Tapping the header ticks or unticks every alarm in the group. It uses the alarm list
            // captured when this view was last bound.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(false);
                        Iterator it = alarms.iterator();
                        while (it.hasNext()) {
                            AsusAlarmEditActivity.this.checkedAlarmIds.remove(Integer.valueOf(((Alarm) it.next()).id));
                        }
                        AsusAlarmEditActivity.this.setSelectAllState(false);
                        AsusAlarmEditActivity.this.selectAllCheckBox.setChecked(false);
                    } else {
                        holder.checkBox.setChecked(true);
                        Iterator it2 = alarms.iterator();
                        while (it2.hasNext()) {
                            Alarm alarm = (Alarm) it2.next();
                            if (!AsusAlarmEditActivity.this.checkedAlarmIds.contains(Integer.valueOf(alarm.id))) {
                                AsusAlarmEditActivity.this.checkedAlarmIds.add(Integer.valueOf(alarm.id));
                            }
                        }
                        if (AsusAlarmEditActivity.this.checkedAlarmIds.size() == AsusAlarmEditActivity.this.alarmCount) {
                            AsusAlarmEditActivity.this.setSelectAllState(true);
                            AsusAlarmEditActivity.this.selectAllCheckBox.setChecked(true);
                        }
                    }
                    AlarmListAdapter.this.notifyDataSetChanged();
                }
            });
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        // Re-reads the group at click time instead of using the captured list.
                        ArrayList tempAlarms = AlarmListAdapter.this.getGroup(groupPosition);
                        if (isChecked) {
                            Iterator it = tempAlarms.iterator();
                            while (it.hasNext()) {
                                Alarm alarm = (Alarm) it.next();
                                if (!AsusAlarmEditActivity.this.checkedAlarmIds.contains(Integer.valueOf(alarm.id))) {
                                    AsusAlarmEditActivity.this.checkedAlarmIds.add(Integer.valueOf(alarm.id));
                                }
                            }
                            if (AsusAlarmEditActivity.this.checkedAlarmIds.size() == AsusAlarmEditActivity.this.alarmCount) {
                                AsusAlarmEditActivity.this.setSelectAllState(true);
                                AsusAlarmEditActivity.this.selectAllCheckBox.setChecked(true);
                            }
                        } else {
                            Iterator it2 = tempAlarms.iterator();
                            while (it2.hasNext()) {
                                AsusAlarmEditActivity.this.checkedAlarmIds.remove(Integer.valueOf(((Alarm) it2.next()).id));
                            }
                            AsusAlarmEditActivity.this.setSelectAllState(false);
                            AsusAlarmEditActivity.this.selectAllCheckBox.setChecked(false);
                        }
                        AlarmListAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            if (groupPosition == 0) {
                AsusAlarmEditActivity.this.setSelectAllState(AsusAlarmEditActivity.this.selectAllCheckBox.isChecked());
            }
            return convertView;
        }

        public boolean hasStableIds() {
            return false;
        }

        /**
         * Child clicks are handled by each row's own click listener, so the list's child selection
         * is not used.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Stores the caller's list by reference, not a copy.
         */
        public void setGroupIds(ArrayList groupIds) {
            this.groupIds = groupIds;
        }

        public void setAlarmsByGroup(HashMap alarmsByGroup) {
            this.alarmsByGroup = alarmsByGroup;
        }
    }

    /**
     * Reorders the map so groups follow the given id order and group 0 comes last, using a
     * LinkedHashMap to keep that order. For ids [3,5] and a map with keys 0, 3 and 5, the key
     * order becomes 3, 5, 0.
     */
    private HashMap retainGroups(HashMap map, ArrayList groupIds) {
        ArrayList groups = AlarmGroupStore.getGroups(this.context);
        HashMap newMap = new LinkedHashMap();
        if (groups != null) {
            Iterator it = groupIds.iterator();
            while (it.hasNext()) {
                Integer groupId = (Integer) it.next();
                newMap.put(groupId, (ArrayList) map.get(groupId));
            }
            if (map.containsKey(Integer.valueOf(0))) {
                newMap.put(Integer.valueOf(0), (ArrayList) map.get(Integer.valueOf(0)));
            }
            return newMap;
        }
        // Without a group list from the store, the original HashMap is returned and its order is
        // unspecified.
        return map;
    }

    private void applySelection() {
        // Loader 0 is the one started in onCreate. Stopping it keeps new cursors from rebuilding
        // the list while the delete task runs.
        getLoaderManager().getLoader(0).stopLoading();
        this.adapter.applyChanges();
    }

    private void bindAlarms(Cursor alarmCursor) {
        // Each load rebuilds the lists from the cursor alone.
        this.groupIds.clear();
        this.alarmsByGroup.clear();
        ArrayList tempGroupIds = new ArrayList();
        this.alarmCount = alarmCursor.getCount();
        if (alarmCursor.moveToFirst()) {
            do {
                Alarm alarm = new Alarm(alarmCursor);
                // Group 0 is left out of the ordering list here, so retainGroups can append it
                // last.
                if (!(tempGroupIds.contains(Integer.valueOf(alarm.groupId)) || alarm.groupId == 0)) {
                    tempGroupIds.add(Integer.valueOf(alarm.groupId));
                }
                if (this.alarmsByGroup.containsKey(Integer.valueOf(alarm.groupId))) {
                    ((ArrayList) this.alarmsByGroup.get(Integer.valueOf(alarm.groupId))).add(alarm);
                } else {
                    this.alarmsByGroup.put(Integer.valueOf(alarm.groupId), new ArrayList(Collections.singletonList(alarm)));
                }
            } while (alarmCursor.moveToNext());
        }
        // An empty cursor leaves groupIds empty, so the adapter shows no groups.
        if (!this.alarmsByGroup.isEmpty()) {
            this.alarmsByGroup = retainGroups(this.alarmsByGroup, tempGroupIds);
            this.groupIds.addAll(this.alarmsByGroup.keySet());
        }
        // The adapter must get the new map, because retainGroups returned a different object from
        // the one it held before.
        this.adapter.setGroupIds(this.groupIds);
        this.adapter.setAlarmsByGroup(this.alarmsByGroup);
        // Each load expands every group, so no alarm row stays hidden.
        for (int i = 0; i < this.groupIds.size(); i++) {
            this.alarmList.expandGroup(i);
        }
        this.adapter.notifyDataSetChanged();
    }

    private void setSelectAllState(boolean selectAllisChecked) {
    }

    /**
     * Flips the box first, then applies the same logic as the box itself.
     */
    public void clickSelectAll(View view) {
        this.selectAllCheckBox.setChecked(!this.selectAllCheckBox.isChecked());
        clickSelectAllBtn(view);
    }

    /**
     * Ticking adds every alarm id in the cursor, read from column 0. Unticking clears both alarm
     * and group selections. Group ticks follow on the redraw through getGroupView.
     */
    public void clickSelectAllBtn(View view) {
        try {
            if (this.selectAllCheckBox.isChecked()) {
                setSelectAllState(true);
                // Assumes a non-empty cursor has arrived. With no cursor or no rows, the exception
                // is caught below and the redraw is skipped.
                this.cursor.moveToFirst();
                do {
                    int tempAlarmId = this.cursor.getInt(0);
                    if (!this.checkedAlarmIds.contains(Integer.valueOf(tempAlarmId))) {
                        this.checkedAlarmIds.add(Integer.valueOf(tempAlarmId));
                    }
                } while (this.cursor.moveToNext());
            } else {
                setSelectAllState(false);
                this.checkedAlarmIds.clear();
                this.checkedGroupIds.clear();
            }
            this.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener passed to the bottom bar in onCreate. Cancel closes the screen, and Done starts the
     * delete.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_item_cancel:
                finish();
                return;
            case R.id.menu_item_done:
                applySelection();
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.one_hand_edit_layout);
        getLayoutInflater().inflate(R.layout.alarm_edit_activity, (ViewGroup) findViewById(R.id.content_frame));
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(getResources().getString(R.string.delete_alarm));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.delete_alarm));
        setupToolbar(toolbar);
        // Only alarm ticks are restored. Group ticks are rebuilt from them when the groups are
        // next drawn.
        if (bundle != null) {
            this.checkedAlarmIds = bundle.getIntegerArrayList("ALARM_CHECKEDLIST");
        } else {
            this.checkedAlarmIds = new ArrayList();
        }
        this.groupIds = new ArrayList();
        this.checkedGroupIds = new ArrayList();
        this.alarmList = (ExpandableListView) findViewById(R.id.alarm_edit);
        this.selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_onoff);
        this.bottomButtonBar = (AsusResxBottomButtonBar) findViewById(R.id.bottom_button_bar);
        setupBottomButtonBar(this.bottomButtonBar, this);
        this.adapter = new AlarmListAdapter(this);
        this.alarmList.setGroupIndicator(null);
        this.alarmList.setAdapter(this.adapter);
        // Uses id 0, the same id applySelection asks for, with this activity receiving the
        // callbacks.
        getLoaderManager().initLoader(0, null, this);
    }

    public Loader onCreateLoader(int id, Bundle args) {
        return AlarmUtils.createAlarmsLoader(this);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu with Done is inflated only when the layout has no bottom button bar, so Done
        // appears in just one place.
        if (this.bottomButtonBar == null) {
            getMenuInflater().inflate(R.menu.alarm_edit_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onLoaderReset(Loader loader) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_item_done:
                applySelection();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList("ALARM_CHECKEDLIST", this.checkedAlarmIds);
    }

    /**
     * Binding happens before the cursor is stored, and the stored cursor is what select-all walks
     * afterwards.
     */
    public void onLoadFinished(Loader loader, Cursor data) {
        bindAlarms(data);
        this.cursor = data;
    }
}
