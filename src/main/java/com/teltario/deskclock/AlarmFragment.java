/*
 * Shows alarms in an expandable list where each stored group is a collapsible card, and alarms
 * with group id 0 sit in a group whose header row is hidden and which is expanded on every bind.
 * Loader 0 delivers a cursor to onAlarmsLoaded. That method rebuilds groupIds and alarmsByGroup,
 * passes them to AlarmGroupAdapter, updates the toolbar and scrolls to any alarm an editor
 * returned. Switch toggles, swipe deletes and skip choices go to background tasks that write the
 * alarm store. The static expandedGroupId, lastExpandedGroupId and toggledGroup, plus the two
 * switch arrays, are shared by the fragment, its adapter and the listener classes in this package.
 */
package com.teltario.deskclock;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.alarm.util.DeviceUtil;
import app.alarm.util.MultiUserTipHelper;
import app.alarm.util.RingtoneUtils;
import analytics.Analytics;
import app.theme.ThemeHelper;
import app.theme.TintManager;

import com.teltario.deskclock.widget.animatedExpandableListView.AnimatedExpandableListView;
import com.teltario.deskclock.widget.swipetoaction.SwipeLayout;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Receives loader callbacks for id 0 only: setupAlarmList initializes it, onResume restarts it,
 * and the group switch listener stops it while a toggle is pending.
 */
public class AlarmFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    private static final String TAG = DeviceUtil.logPrefix + "AlarmFragment";

    /* position of the expanded group, -1 for none */
    static int expandedGroupId = -1;

    /**
     * Position of the previously expanded group; onGroupExpand collapses it when a different group
     * opens. It is reset to -1 when the user collapses a group, when an ungrouped alarm is the
     * scroll target, and in DeleteAlarmsTask.onPreExecute, which can reach it because it is
     * static.
     */
    private static int lastExpandedGroupId = -1;

    /**
     * Package-visible so ChildCheckedListener can check whether a child's group is still expanded.
     */
    AnimatedExpandableListView alarmList;
    /**
     * Shown only when the last cursor had no rows.
     */
    private NestedScrollView noAlarmsView;
    /**
     * Its delete and group menu items are shown or hidden after every load.
     */
    private Toolbar toolbar;

    /**
     * Created in setupAlarmList from onViewCreated; the null checks in onPause, onResume and
     * setUserVisibleHint cover calls made before then.
     */
    private AlarmGroupAdapter adapter;

    /**
     * Group id, not position, returned by the alarm or group editor. scrollToPendingAlarm turns it
     * into a position and resets it to -1 only once that group is found in a load.
     */
    private int pendingGroupId = -1;

    /**
     * Alarm id returned by the alarm editor, used to pick the child to scroll to and to blink its
     * row. It stays set after scrolling and is cleared to -1 when the blink animation ends.
     */
    private int pendingAlarmId = -1;

    /** whether skip labels name the skipped day relatively (today, tomorrow, this, next) */
    private boolean showRelativeSkipLabel = false;

    /**
     * Handler created with the fragment; it delays writes by 150 ms after a switch changes, both
     * for the group switch and, through RescheduleRunnable, for child switches.
     */
    final Handler handler = new Handler();

    /* group ids for alarms */
    private final ArrayList groupIds = new ArrayList();
    /**
     * Group switch views indexed by group position. onAlarmsLoaded reallocates it with one empty
     * slot per group and getGroupView fills each bound group's slot, so ChildCheckedListener can
     * flip a group's switch when its first child turns on or its last child turns off.
     */
    Switch[] groupSwitches;
    /**
     * Switch views of the children of expandedGroupId, indexed by child position. It is sized when
     * a group expands and after each load, grown in getRealChildView if too short, and set in bulk
     * by the group switch listener.
     */
    private Switch[] childSwitches;
    /**
     * Row count of the last cursor; hasAlarms and the toolbar items read it.
     */
    private int alarmCount;

    /**
     * Alarms keyed by group id, each list in cursor order. loadAlarms can replace this with a new
     * map from orderGroups, so the adapter is handed the current map after every load.
     */
    private HashMap alarmsByGroup = new HashMap();

    /**
     * Non-null exactly while a callback from HolidayAlarmUtils is registered.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * A new observer is registered in each onResume and unregistered in onPause.
     */
    private ContentObserver settingsObserver;

    /** used to show the notifier tip */
    MultiUserTipHelper notifier;

    /**
     * Redraws the list when anything under Settings.System changes; the adapter's
     * notifyDataSetChanged also reloads the stored groups and the 24-hour flag.
     */
    private class SettingsObserver extends ContentObserver {

        public SettingsObserver() {
            // The Handler binds to the thread that builds the observer, which is onResume's
            // thread.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new alarm at the default hour and minute with the default alarm ringtone and opens
     * the editor in add mode. The editor's result (request 1) sets the pending ids that scroll to
     * and blink the new alarm.
     */
    private void addNewAlarm() {
        // initialize values according to default alarm settings
        Alarm alarm = new Alarm(AlarmSetActivity.getDefaultHour(activity), AlarmSetActivity.getDefaultMinute(activity));
        alarm.alert = RingtoneUtils.getDefaultRingtoneUri(activity, "ringtone_alarm");
        startAlarmSetActivity(alarm, true);
    }

    /**
     * Hands the ids to GroupUpdateTask on the thread pool, together with the loader manager and
     * this fragment; the group switch listener calls it 150 ms after a press.
     */
    private void setAlarmsEnabled(Integer[] alarmIds, boolean enabled) {
        new GroupUpdateTask(activity, enabled, getLoaderManager(), this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, alarmIds);
    }
    /**
     * Rebuilds the grouping from the cursor, orders it and pushes it to the adapter;
     * onAlarmsLoaded then relies on the rebuilt lists for scrolling and toolbar state.
     */
    private void loadAlarms(Cursor cursor) {
        // groupIds is the same list object the adapter holds, so it is cleared and refilled in
        // place.
        if (groupIds != null) {
            groupIds.clear();
        }
        if (alarmsByGroup != null) {
            alarmsByGroup.clear();
        }

        ArrayList unsortedGroupIds = new ArrayList();

        // An empty cursor leaves both collections empty, and the adapter is still notified, so the
        // list empties.
        if (cursor.moveToFirst()) {
            do {
                Alarm alarm = new Alarm(cursor);
                // The next trigger time is kept on the alarm; getGroupView compares these to find
                // a group's nearest enabled alarm.
                alarm.time = AlarmUtils.getAlarmTime(activity, alarm);
                // Nonzero group ids are kept in order of first appearance: cursor groups 0, 5, 2,
                // 5 give [5, 2]. Group 0 is left out here and appended last by orderGroups.
                if(!unsortedGroupIds.contains(alarm.groupId) && alarm.groupId != 0)
                    unsortedGroupIds.add(alarm.groupId);
                // A group's first alarm starts a new ArrayList copied from a singleton list,
                // because the singleton list itself would reject the later add calls.
                if (!alarmsByGroup.containsKey(alarm.groupId))
                    alarmsByGroup.put(alarm.groupId,
                            new ArrayList(Collections.singletonList(alarm)));
                else
                    ((ArrayList)alarmsByGroup.get(alarm.groupId)).add(alarm);
            } while (cursor.moveToNext());
        }

        // Continuing the example, when AlarmGroupStore returns a list the ordered map has keys 5,
        // 2, 0, so groupIds becomes [5, 2, 0] and the ungrouped alarms form the last group.
        if(!alarmsByGroup.isEmpty()) {
            alarmsByGroup = orderGroups(alarmsByGroup, unsortedGroupIds);
            groupIds.addAll(alarmsByGroup.keySet());
        }

        // Both setters are needed because alarmsByGroup can now point to a different map than the
        // one the adapter was given.
        adapter.setGroupIds(groupIds);
        adapter.setAlarmsByGroup(alarmsByGroup);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns a formatted string to append to the next trigger's
     * label if the given alarm has skip set
     */
    private String getSkipNextSuffix(Alarm alarm) {
        String suffix = "";
        // Returns the empty string unless the next occurrence is skipped and a skip day is set.
        if (alarm.skipNext && alarm.skipNextDayOfWeek != null) {
            String quotedSkippedString;
            // Without relative labels every skip shows one generic text. With them the checks run
            // today, tomorrow, this, next in that order, and the first match wins.
            if (!showRelativeSkipLabel) {
                quotedSkippedString = resources.getString(R.string.asus_alarm_skipnext_alarm);
            } else if (alarm.isSkippedToday()) {
                quotedSkippedString =
                        resources.getString(R.string.asus_alarm_skip, resources.getString(R.string.asus_alarm_today));
            } else if (alarm.isSkippedTomorrow()) {
                quotedSkippedString =
                        resources.getString(R.string.asus_alarm_skip, resources.getString(R.string.asus_alarm_tomorrow));
            } else if (alarm.isSkipThis()) {
                quotedSkippedString = resources.getString(R.string.asus_alarm_skip_this,
                        alarm.skipNextDayOfWeek.toString(activity, Alarm.DateFormatStyle.LengthStyle.LONG));
            } else {
                quotedSkippedString = resources.getString(R.string.asus_alarm_skip_next,
                        alarm.skipNextDayOfWeek.toString(activity, Alarm.DateFormatStyle.LengthStyle.LONG));
            }
            // The leading newline puts the skip text on its own line below the days or holiday
            // label it is appended to.
            suffix = "\n" + quotedSkippedString;
        }
        return suffix;
    }

    /**
     * Number of alarms in group 0, or 0 when there are none; the group menu item is shown only
     * when this is positive.
     */
    private int getUngroupedAlarmCount() {
        return (alarmsByGroup != null && alarmsByGroup.containsKey(AlarmGroupAdapter.NO_GROUP)) ?
                ((ArrayList)alarmsByGroup.get(AlarmGroupAdapter.NO_GROUP)).size() : 0;
    }
    /**
     * scroll to the pending alarm transmitted from edit layouts
     */
    private void scrollToPendingAlarm() {
        // Does nothing unless an editor returned a group id.
        if(pendingGroupId != -1) {
            // Gives -1 when the group is not in this load; a save still running brings it with a
            // later load, which tries again.
            final int groupPosition = groupIds.indexOf(pendingGroupId);
            if (groupPosition == -1) {
                return;
            }

            // Group 0 is the ungrouped section, whose rows show without expanding, so any expanded
            // group is collapsed and both expansion records are cleared.
            if(pendingGroupId == 0) {
                if(expandedGroupId != -1) {
                    alarmList.collapseGroupWithAnimation(expandedGroupId);
                    expandedGroupId = -1;
                    lastExpandedGroupId = -1;
                }
            } else if(expandedGroupId != groupPosition) {
                lastExpandedGroupId = expandedGroupId;
                expandedGroupId = groupPosition;
                alarmList.expandGroup(groupPosition);
            }

            // Index of the pending alarm within its group's list; it stays 0 when no alarm id was
            // given or the id is not found.
            int alarmPosition = 0;
            if(pendingAlarmId != -1) {
                //find out where is the alarm we focus on
                ArrayList<Alarm> thisGroup = (ArrayList<Alarm>)alarmsByGroup.get(groupIds.get(groupPosition));
                for(Alarm alarm : thisGroup) {
                    if(pendingAlarmId == alarm.id) {
                        alarmPosition = thisGroup.indexOf(alarm);
                        break;
                    }
                }
            }

            // Scrolls to groupPosition plus the alarm's index with no top offset: a group at
            // position 2 and an alarm at index 1 give position 3.
            alarmList.smoothScrollToPositionFromTop(groupPosition + alarmPosition, 0);

            // Only the group id is cleared; pendingAlarmId stays set for the blink in
            // getRealChildView.
            pendingGroupId = -1;
        }
    }
    /** alarm list apis */
    private void setupAlarmList() {
        //setup expandable alarm list view
        adapter = new AlarmGroupAdapter(activity, groupIds, alarmsByGroup);

        // The adapter holds groupIds and alarmsByGroup by reference; loadAlarms refills groupIds
        // in place and passes a replaced map through setAlarmsByGroup.
        alarmList.setAdapter(adapter);
        // No default indicator is drawn; group cards draw their own expand icon and label
        // drawable.
        alarmList.setGroupIndicator(null);
        // Any touch on the list first closes an open swipe row with animation; returning false
        // lets the list handle the touch as usual.
        alarmList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adapter.closeSwipedLayout(null, true);
                return false;
            }
        });

        // Keeps one grouped card open: expanding one collapses the previously expanded group and
        // resizes childSwitches for the new one.
        alarmList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // getGroupView expands the ungrouped section on every bind, so this returns early
                // and neither collapses the open group nor resizes childSwitches.
                if (((Integer) groupIds.get(groupPosition)) == AlarmGroupAdapter.NO_GROUP) {
                    return;
                }

                // The bounds check skips a stale position left over after groups were removed.
                if(lastExpandedGroupId != -1 && lastExpandedGroupId < groupIds.size() &&
                        groupPosition != lastExpandedGroupId) {

                    final int groupExtent =
                            ((ArrayList)alarmsByGroup.get(groupIds.get(lastExpandedGroupId))).size();
                    final int lastVisibleItem = alarmList.getLastVisiblePosition();
                    // Collapses without animation when the old group's children reach the last
                    // visible row, and with animation otherwise. Example: an old group at 1 with 3
                    // alarms and last visible position 5 gives 1 + 3 = 4 < 5, so it animates; with
                    // last visible position 4 it does not.
                    if(lastExpandedGroupId + groupExtent >= lastVisibleItem) {
                        alarmList.collapseGroup(lastExpandedGroupId);
                    } else {
                        alarmList.collapseGroupWithAnimation(lastExpandedGroupId);
                    }
                }

                lastExpandedGroupId = groupPosition;

                // Gives one empty slot per child of the newly expanded group; getRealChildView
                // fills them as the rows bind.
                childSwitches = new Switch[((ArrayList<Alarm>)alarmsByGroup.get(groupIds.get(groupPosition))).size()];
            }
        });

        // The one-time default labels are written before loader 0 starts; its cursors arrive in
        // onLoadFinished.
        updateDefaultLabels();

        getLoaderManager().initLoader(0, null, this);
    }


    /**
     * If the data required to determine skip logic is not present, but holiday alarm
     * is supported, create a network callback to detect its networking availability
     */
    private void registerNetworkCallback() {
        // Registers at most one callback; the field stays set until unregisterNetworkCallback runs
        // in onDestroy.
        if (networkCallback == null) {
            networkCallback = HolidayAlarmUtils.createNetworkCallback(activity);
            HolidayAlarmUtils.registerNetworkCallback(activity, networkCallback);
        }
    }

    /**
     * Shows the toast for a scheduled alarm, or a warning when the alarm never goes off.
     *
     * @param context application context
     * @param alarm to be scheduled
     */
    private static void scheduleOrWarn(Context context, Alarm alarm) {
        // A result of -1 from getDaysUntilNextAlarm means there is no next day, so a never-alert
        // toast replaces the scheduled-time toast. It is registered with
        // ToastHelper.setCurrentToast, and onDestroy calls cancelCurrentToast.
        if (alarm.daysOfWeek.getDaysUntilNextAlarm() == -1) {
            String time = context.getResources().getString(R.string.never_alert);
            Toast never_toast =
                    Toast.makeText(context.getApplicationContext(), time, Toast.LENGTH_LONG);
            ToastHelper.setCurrentToast(never_toast);
            never_toast.show();
        } else {
            HolidayAlarmUtils.showAlarmToast(context, alarm);
        }
    }

    /**
     * Reports the time of an alarm to analytics.
     * @param repeating {@code true} if the alarm repeats on days of the week
     * @param hour of the alarm start time
     * @param minute of the alarm start time
     */
    private static void logAlarmTime(boolean repeating, int hour, int minute) {
        // Hour and minute are zero-padded to two digits, so 7 and 5 are sent as 07:05.
        Analytics.trackAlarmTime(repeating, String.format(Locale.getDefault(),"%02d:%02d", hour, minute));
    }

    /* ================================= UI component ================================== */

    /**
     * create the alarm content view
     * @param inflater the LayoutInflater
     * @param container the ViewGroup
     * @return the view
     */
    private View createContentView(LayoutInflater inflater, ViewGroup container) {
        //inflate base view
        View contentView =
                inflater.inflate(R.layout.big_title_base_layout, container, false);
        // The base layout supplies the collapsing title bar and this frame, and the alarm list
        // layout is inflated into the frame.
        FrameLayout contentFrame = contentView.findViewById(R.id.content_frame);
        //inflate content
        contentFrame.addView(
                inflater.inflate(R.layout.alarm_fragment, container, false));
        //set title
        CollapsingToolbarLayout layout = contentView.findViewById(R.id.collapsing_toolbar);
        // The same title is also set on the toolbar in setupToolbar.
        layout.setTitle(getResources().getString(R.string.alarm_settings));
        //set up toolbar
        setupToolbar(contentView);

        return contentView;
    }

    /**
     * Set up the toolbar with its title and menu.
     * @param rootView parent layout for setting toolbar elements
     */
    private void setupToolbar(View rootView) {
        //bind toolbar
        toolbar = rootView.findViewById(R.id.toolbar);
        //set title
        toolbar.setTitle(getResources().getString(R.string.alarm_settings));
        //set item clicked listener
        toolbar.inflateMenu(R.menu.frag_alarm);
        // Delete opens a separate edit screen, group opens the group editor with request 3, and
        // settings opens the settings screen. Any other id returns false, so the click is not
        // consumed.
        toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_item_delete:
                                startActivity(new Intent(activity, AsusAlarmEditActivity.class));
                                Analytics.trackMenuClick("[Alarm] Delete");
                                return true;
                            case R.id.menu_item_group:
                                // The result carries group_id, which onActivityResult stores so
                                // the list scrolls to that group after the next load.
                                startActivityForResult(
                                        new Intent(activity, AlarmGroupSetActivity.class), 3);
                                return true;
                            case R.id.menu_item_settings:
                                startActivity(new Intent(activity, SettingsActivity.class));
                                Analytics.trackMenuClick("Settings");
                                return true;
                            default:
                                break;
                        }
                        return false;
                    }
                });
    }

    /**
     * Opens the alarm editor with the alarm as the ALARM parcel and isAdd telling add from edit.
     * Request 1 returns group_id and alarm_id to onActivityResult.
     */
    private void startAlarmSetActivity(Alarm alarm, boolean isAdd){
        Intent intent = new Intent(activity, AlarmSetActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("ALARM", alarm);
        bundle.putBoolean("isAdd", isAdd);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * Returns a LinkedHashMap whose keys are the ids of thisList in the given order, followed by 0
     * when present. If AlarmGroupStore returns null, the input map is returned unchanged with its
     * own iteration order.
     */
    private HashMap orderGroups(HashMap dictionary, ArrayList thisList) {
        ArrayList groups = AlarmGroupStore.getGroups(activity);
        HashMap result = new LinkedHashMap();

        if(groups != null) {
            // Every id in thisList came from an alarm placed in dictionary, so each lookup finds a
            // list.
            for(int i: (ArrayList<Integer>)thisList) {
                result.put(i, (ArrayList)dictionary.get(i));
            }
            if(dictionary.containsKey(0)) {
                result.put(0, (ArrayList)dictionary.get(0));
            }
        } else {
            return dictionary;
        }

        return result;
    }

    /**
     * If holiday alarm is supported, unregister any registered network callback
     */
    private void unregisterNetworkCallback() {
        if (networkCallback != null) {
            HolidayAlarmUtils.unregisterNetworkCallback(activity, networkCallback);
            networkCallback = null;
        }
    }

    /**
     * Updates the labels of the default weekday and weekend alarms, once
     */
    private void updateDefaultLabels() {
        SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(activity);

        // The preference starts true and is set to false before rows 1 and 2 get the weekday and
        // weekend labels in their message column. The updates therefore run once and are not
        // retried later.
        if (prefs.getBoolean("prefs_update_default_alarm_label", true)) {
            //update default alarm label, once
            prefs.edit().putBoolean("prefs_update_default_alarm_label", false).apply();

            ContentResolver cr = activity.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("message", activity.getString(R.string.week_days));
            cr.update(AlarmUtils.getAlarmUri(1L), values, null, null);
            values.put("message", activity.getString(R.string.week_end));
            cr.update(AlarmUtils.getAlarmUri(2L), values, null, null);
        }
    }

    /* ================================= Public APIs ================================= */

    public void toggleAlarm(Alarm alarm, boolean enabled) {
        // The toast flag is the new enabled state, so a toast appears only when the alarm is
        // turned on; the task writes through AlarmUtils.insertAlarm on the thread pool.
        new ToggleAlarmTask(activity, alarm, enabled)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, alarm);
    }

    public void saveAlarm(Alarm alarm, boolean showScheduledToast) {
        // Runs on AsyncTask's default serial executor, so saves run one after another.
        // RescheduleRunnable, the skip dialog result and applyAlarmChange call it.
        new SaveAlarmTask(activity, alarm, showScheduledToast).execute(alarm);
    }

    public boolean hasAlarms() {
        // Reflects the last delivered cursor and is false before the first load.
        return alarmCount != 0;
    }

    /**
     * Receives every cursor from loader 0. The lists are rebuilt before scrolling so positions
     * match. toggledGroup is reset last, so rows bound afterwards take their switch state from the
     * data again.
     */
    public void onAlarmsLoaded(Loader cursorLoader, Cursor cursor) {
        // A null cursor leaves the list and the toolbar as they were.
        if (cursor == null) {
            return;
        }

        loadAlarms(cursor);

        scrollToPendingAlarm();

        // Set the variables that control view visibility
        alarmCount = cursor.getCount();

        noAlarmsView.setVisibility(alarmCount == 0 ? View.VISIBLE : View.GONE);

        // Delete is offered only when there are alarms; grouping also needs at least one ungrouped
        // alarm.
        toolbar.getMenu().findItem(R.id.menu_item_delete).setVisible(hasAlarms());

        toolbar.getMenu().findItem(R.id.menu_item_group).setVisible(DeviceUtil.alwaysTrue()
                && hasAlarms() && getUngroupedAlarmCount() > 0);

        // Fresh empty slots for the group switches; getGroupView records each group's switch as it
        // binds.
        groupSwitches = new Switch[groupIds.size()];

        // If a group is still recorded as expanded and still exists, childSwitches is resized to
        // its current child count.
        if (expandedGroupId != -1 && expandedGroupId < groupIds.size()) {
            childSwitches = new Switch[((ArrayList<Alarm>)alarmsByGroup.get(groupIds.get(expandedGroupId))).size()];
        }

        toggledGroup = -1;
    }
    /**
     * Applies a changed alarm state.
     *
     * @param newAlarm the alarm to apply
     * @param context  context used by the background task
     * @param toUpdate {@code true} to run {@link #toggleAlarm}, {@code false} to run {@link #saveAlarm}
     */
    public void applyAlarmChange(Alarm newAlarm, Context context, boolean toUpdate) {
        // The given context replaces the fragment's activity field, and the task created next
        // holds it through a weak reference.
        activity = context;
        // true writes through ToggleAlarmTask and false through SaveAlarmTask; in both cases the
        // toast is shown only when the alarm ends up enabled.
        if (toUpdate) {
            toggleAlarm(newAlarm, newAlarm.enabled);
        } else {
            saveAlarm(newAlarm, newAlarm.enabled);
        }
    }

    /** These methods are just overrides */

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return AlarmUtils.createAlarmsLoader(activity);
    }

    /**
     * Nothing is released; the adapter keeps the lists from the last load.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = createContentView(inflater, container);
        // Relative skip labels are used only when the default locale's country is US, TW, CN or
        // HK, compared case-insensitively.
        final String country = Locale.getDefault().getCountry();
        showRelativeSkipLabel = country.equalsIgnoreCase("US")
                || country.equalsIgnoreCase("TW")
                || country.equalsIgnoreCase("CN")
                || country.equalsIgnoreCase("HK");

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DeviceUtil.debug) {
            Log.i(TAG, "onDestroy");
        }

        // Cancels any toast registered with ToastHelper by scheduleOrWarn, then releases the
        // network callback.
        ToastHelper.cancelCurrentToast();

        unregisterNetworkCallback();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onAlarmsLoaded(loader, (Cursor) data);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Open swipe rows are closed with animation when the fragment pauses.
        if (adapter != null) {
            adapter.closeSwipedLayout(null, true);
        }
        // Removes the observer registered in onResume; a failure to unregister is logged, not
        // thrown.
        try {
            this.getContext().getContentResolver().unregisterContentObserver(settingsObserver);
        } catch (Exception e) {
            Log.w(TAG, "unregister receiver failed");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (DeviceUtil.debug) {
            Log.i(TAG, "onResume");
        }
        // Any swipe row left open is reset without animation before the list shows again.
        if (adapter != null) {
            adapter.closeSwipedLayout(null, false);
        }


        // Start a network callback, if required, to calculate holiday alarm skipping
        if (HolidayAlarmUtils.isHolidaySupported() && HolidayAlarmUtils.isHolidayDataOutdated(activity)) {
            registerNetworkCallback();
        }

        // Passing true for descendants reports a change to any setting under Settings.System.
        settingsObserver = new SettingsObserver();
        this.getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);

        // Restarting loader 0 reloads the alarms on every resume.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // onViewCreated restores this position, using -1 when it is absent.
        bundle.putInt("CURRENT_EXPAND_GROUP", expandedGroupId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(savedInstanceState != null) {
            expandedGroupId = savedInstanceState.getInt("CURRENT_EXPAND_GROUP", -1);
        }

        alarmList = view.findViewById(R.id.alarms_list);
        noAlarmsView = view.findViewById(R.id.alarm_no_info);
        // instantiate alarm tip notifier
        notifier = MultiUserTipHelper.getInstance(activity);
        // alarmList and noAlarmsView must be found before setupAlarmList sets the adapter and
        // listeners and starts the loader.
        setupAlarmList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (DeviceUtil.debug) {
            Log.i(TAG, "setUserVisibleHint " + isVisibleToUser);
        }
        // When shown, the rows are redrawn and ellipsizing is applied to alarm tags and group
        // descriptions.
        if(isVisibleToUser) {
            if (adapter != null)
                adapter.notifyDataSetChanged();

            DeviceUtil.setEllipsizeForItems(isVisibleToUser, alarmList, R.id.alarm_clock_tag);
            DeviceUtil.setEllipsizeForItems(isVisibleToUser, alarmList, R.id.description);
        }
        // An open swipe row is reset without animation, whether the fragment is being shown or
        // hidden.
        if (adapter != null) {
            adapter.closeSwipedLayout(null, false);
        }
    }

    @Override
    public void refreshView() {
        super.refreshView();

        Analytics.trackAddClick("Alarm");
        // Records the add click and opens the editor for a new alarm.
        addNewAlarm();
    }

    @Override
    public void releaseView() {
        // Scrolls back to the first row, if the list exists.
        if (alarmList != null)
            alarmList.smoothScrollToPosition(0);
    }

    /* position of the group whose switch was toggled, -1 for none */
    private static int toggledGroup = -1;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled: request 1 is the alarm editor, 2 the skip next
        // dialog, and 3 the group editor.
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                //when add or edit an alarm, it will come with a group id which
                //is related to the alarm
                case 1:
                    // Both ids are used after the next load: scrollToPendingAlarm moves to the
                    // group and alarm, and getRealChildView blinks the alarm.
                    pendingGroupId = data.getIntExtra("group_id", -1);
                    pendingAlarmId = data.getIntExtra("alarm_id", -1);
                    notifier.showTipIfNeeded(getActivity());
                    break;
                case 3:
                    // The group editor returns only a group id, so the list scrolls to the group
                    // without blinking an alarm.
                    pendingGroupId = data.getIntExtra("group_id", -1);
                    break;
                case 2:
                    // The skip dialog returns the alarm id; -1 means there is nothing to do.
                    int alarmId = data.getIntExtra("alarmid", -1);
                    if (alarmId != -1) {
                        Alarm alarm = AlarmUtils.getAlarm(activity.getContentResolver(), alarmId);
                        // 'Skip next' was chosen in the skip next dialog
                        if (data.getIntExtra("selected", -1) == 0) {
                            alarm.skipNext = true;
                        } else {
                            // otherwise turn the alarm off
                            alarm.enabled = false;
                        }
                        // Saved through SaveAlarmTask without a toast.
                        saveAlarm(alarm, false);
                    }

                    return;
            }
        }
    }

    /**** Groups with one summary and items ****/
    public class AlarmGroupAdapter extends AnimatedExpandableListView.AnimatedAdapter {
        //default group id marked 0, it means the alarms there have no group
        final private static int NO_GROUP = 0;

        // outer fragment, used by the listener classes
        final AlarmFragment fragment = AlarmFragment.this;

        /**
         * Refreshed in notifyDataSetChanged; decides whether formatTime fills amPmLabel for group
         * summaries.
         */
        private boolean use24HourFormat;

        /**
         * The context the adapter was built with; it is used for AlarmGroupStore, the 24-hour
         * check and the blink color.
         */
        final Context context;

        final private LayoutInflater inflater;
        /* this list stores group ids, help to track the alarm parties */
        private ArrayList groupIds;
        /* alarms keyed by group id */
        private HashMap alarmsByGroup;
        /**
         * Stored group definitions, searched by id for group names. The list is reloaded on every
         * notifyDataSetChanged and may be null, in which case the default name is used.
         */
        private ArrayList groups;
        /* to be released when click with other items outside this */
        private SwipeLayout swipedLayout;

        /**
         * Side output of formatTime: the AM or PM string in 12-hour mode and empty otherwise. It
         * must be read right after formatTime, as getGroupView does.
         */
        private String amPmLabel;

        /** viewholder for group */
        public class GroupHolder {
            LinearLayout contentLayout;
            SwipeLayout swipeLayout;
            View detailLayout;
            // view of alarm group label
            TextView labelView;
            // view of alarm group summary
            TextView summaryView;
            // view of alarm group description
            TextView descriptionView;
            // switch for on/off alarm group
            Switch onOffSwitch;
            ImageView expandIcon;
            Space bottomSpace;
        }

        /** view holder for alarm items */
        public class ChildHolder {
            DigitalClock clockView;
            TextView daysView;
            Switch onOffSwitch;
            TextView tagView;
            Space topSpace;
            Space bottomSpace;
            View dividerView;
            /**
             * The alarm this row shows, set on each bind; the delete listeners and the edit click
             * read it.
             */
            Alarm alarm;
            FrameLayout contentLayout;
            SwipeLayout swipeLayout;
            View expandLayout;
            ImageView expandIcon;
            /**
             * Set by the child delete listeners when the row is swiped away. getRealChildView then
             * inflates a new row instead of reusing one whose swipe layout slid off and whose
             * height shrank to 1 pixel.
             */
            boolean deleted;
        }

        /**
         * Stores the given collections by reference. Groups and the 24-hour flag are loaded here
         * and again on each notifyDataSetChanged.
         */
        public AlarmGroupAdapter(Context context, ArrayList _groupIds, HashMap _alarmsByGroup) {
            super();
            this.context = context;
            this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.groupIds = _groupIds;
            this.alarmsByGroup = _alarmsByGroup;
            this.groups = AlarmGroupStore.getGroups(context);
            this.use24HourFormat = AlarmUtils.is24Hour(AlarmFragment.this.getContext());
        }

        /**
         * Deletes one alarm through DeleteAlarmsTask; the child swipe delete calls it at the end
         * of its animation.
         */
        void deleteAlarm(Integer id) {
            new DeleteAlarmsTask(activity)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
        }
        /**
         * Deletes a whole group. Example: group 4 with alarms 10 and 11 becomes the array {4},
         * passed to the task's constructor, and {10, 11}, passed as its parameters.
         */
        void deleteGroup(int groupId, ArrayList children) {
            Integer[] groupIds = new Integer[] {groupId};
            Integer[] ids = new Integer[children.size()];
            int index = 0;
            for(Alarm alarm : (ArrayList<Alarm>)children) {
                ids[index] = alarm.id;
                ++index;
            }

            deleteAlarms(groupIds, ids);
        }

        /**
         * Collects the alarm ids in list order, or returns null for an empty list.
         */
        private Integer[] toIdArray(ArrayList alarms) {
            if(alarms.size() > 0) {
                Integer[] ids = new Integer[alarms.size()];
                int index = 0;
                for(Alarm alarm : (ArrayList<Alarm>)alarms) {
                    ids[index] = alarm.id;
                    ++index;
                }
                return ids;
            }

            return null;
        }

        private void deleteAlarms(Integer[] groupId, Integer[] alarmIds) {
            new DeleteAlarmsTask(activity, groupId)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, alarmIds);
        }

        /**
         * Resets the remembered open row unless it is usingLayout; passing null closes any open
         * row. The field itself is cleared in the onSwipeReset callbacks.
         */
        final void closeSwipedLayout(SwipeLayout usingLayout, boolean needAnimate) {
            if(swipedLayout != null && !swipedLayout.equals(usingLayout))
                swipedLayout.resetToNotSwiped(needAnimate);
        }

        public void setAlarmsByGroup(HashMap data) { alarmsByGroup = data; }

        public void setGroupIds(ArrayList data) { groupIds = data; }

        /**
         * Active rows are fully opaque with a medium sans-serif face, and inactive rows are drawn
         * at 40% alpha with the regular face. Callers pass the switch's checked state as isActive.
         */
        private void setChildStyle(AlarmGroupAdapter.ChildHolder view, boolean isActive) {
            float alphaValue = isActive ? 1f : 0.4f;
            view.clockView.setAlpha(alphaValue);
            view.daysView.setAlpha(alphaValue);
            view.tagView.setAlpha(alphaValue);
            view.dividerView.setAlpha(alphaValue);
            Typeface typeface = Typeface.create(isActive ?
                    "sans-serif-medium" : "sans-serif", Typeface.NORMAL);
            view.daysView.setTypeface(typeface);

            // The hour, minute and AM/PM text views inside the clock get the same face as the days
            // label.
            TextView clockTopDrawView = view.clockView.findViewById(
                    R.id.timeDisplayHours);
            clockTopDrawView.setTypeface(typeface);
            TextView clockBottomDrawView = view.clockView.findViewById(
                    R.id.timeDisplayMinutes);
            clockBottomDrawView.setTypeface(typeface);
            TextView amPmDrawView = view.clockView.findViewById(R.id.am_pm);
            amPmDrawView.setTypeface(typeface);
        }

        /**
         * Formats the hour and minute on today's calendar. The hour pattern follows
         * AlarmUtils.is24Hour, while is24HourFormat only decides whether amPmLabel is filled.
         */
        private String formatTime(int hour, int minute, boolean is24HourFormat) {
            amPmLabel = "";
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            //format time
            CharSequence hourFormat = DateFormat.format(AlarmUtils.is24Hour(AlarmFragment.this.getContext()) ? "kk" : "h", calendar);
            CharSequence minuteFormat = DateFormat.format(":mm", calendar);

            if(is24HourFormat) {
                return "" + hourFormat + minuteFormat;
            } else {
                final int AM = 0;
                final int PM = 1;
                final int AM_PM_INDEX = Calendar.AM_PM;
                // Example in 12-hour mode: 19:05 formats as 7:05, and Calendar.AM_PM gives 1, so
                // amPmLabel becomes the PM string.
                int timeLabel = calendar.get(AM_PM_INDEX);
                //examine if the day mark is AM or PM
                String[] labels = new DateFormatSymbols().getAmPmStrings();
                String AMString = labels[AM];
                String PMString = labels[PM];
                amPmLabel = isAM(timeLabel) ? AMString : PMString;
                return "" + hourFormat + minuteFormat;
            }
        }

        private boolean isAM(int dayMark) { return dayMark == 0; }

        /**
         * Both counts return 0 before the lists are set instead of throwing.
         */
        @Override
        public int getGroupCount() { return groupIds != null ? groupIds.size() : 0; }

        @Override
        public int getRealChildrenCount(int i) {
            return alarmsByGroup != null && groupIds != null
                    ? ((ArrayList)alarmsByGroup.get(groupIds.get(i))).size() : 0;
        }

        @Override
        public ArrayList getGroup(int i) { return (ArrayList)alarmsByGroup.get(groupIds.get(i)); }

        @Override
        public Alarm getChild(int groupPosition, int childPosition) {
            return ((ArrayList<Alarm>)alarmsByGroup.get(groupIds.get(groupPosition))).get(childPosition);
        }

        /**
         * Ids are plain positions and hasStableIds is false, because positions shift when groups
         * are added or deleted.
         */
        @Override
        public long getGroupId(int i) { return i; }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        //return false for none
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Binds a group card. The ungrouped group gets a hidden 1-pixel row and is expanded. Every
         * other group gets a label, a summary of how many alarms are on and the nearest enabled
         * time, and a switch. It then gets either collapsed or expanded handlers, depending on
         * expandedGroupId.
         */
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            View row;
            final AlarmGroupAdapter.GroupHolder holder;

            // A recycled view is reused only if it carries a GroupHolder tag; anything else is
            // inflated fresh.
            if (convertView == null || !(convertView.getTag() instanceof AlarmGroupAdapter.GroupHolder)) {
                //recyclerable or empty views need new layouts
                row = this.inflater.inflate(R.layout.alarm_group_list_item, null);

                holder = new AlarmGroupAdapter.GroupHolder();

                holder.contentLayout = row.findViewById(R.id.content_layout);
                holder.swipeLayout = row.findViewById(R.id.swipe_layout);
                holder.detailLayout = row.findViewById(R.id.detail_layout);
                holder.labelView = row.findViewById(R.id.group_label);
                holder.summaryView = row.findViewById(R.id.group_summary);
                holder.descriptionView = row.findViewById(R.id.description);
                holder.onOffSwitch = row.findViewById(R.id.group_on_off);
                holder.expandIcon = row.findViewById(R.id.expand_icon);
                holder.bottomSpace = row.findViewById(R.id.list_item_bottom_space);

                row.setTag(holder);
            } else {
                row = convertView;
                holder = (AlarmGroupAdapter.GroupHolder)row.getTag();
            }
            final int groupId = (int)groupIds.get(groupPosition);



            // The ungrouped header is hidden with a 1-pixel height and GONE, and its group is
            // expanded on each bind so its alarms show as plain rows.
            if(groupId == NO_GROUP) {
                row.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                1));
                row.setVisibility(View.GONE);
                alarmList.expandGroup(groupPosition);
            } else {
                row.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                row.setVisibility(View.VISIBLE);

                // A grouped card that is expanded but is neither expandedGroupId nor mid-animation
                // is collapsed, keeping the list in step with the recorded expanded group.
                if(!isGroupAnimating(groupPosition) && expandedGroupId != groupPosition &&
                        isExpanded) {
                    alarmList.collapseGroup(groupPosition);
                }
            }

            final ArrayList children = getGroup(groupPosition);

            //set text according to group id
            if (groupId != NO_GROUP) {
                // The default name is the default label followed by the id, for example the label
                // plus 3 for group 3. It is replaced by the label of a stored group with the same
                // id.
                String defaultString = AlarmFragment.this.getResources().getString(R.string.alarm_group_default_label)
                        + " " + groupId;
                String groupName = defaultString;
                if(groups != null) {
                    for (AlarmGroup group : (ArrayList<AlarmGroup>) groups) {
                        if (group.getId() == groupId) {
                            groupName = group.getLabel();
                            break;
                        }
                    }
                }

                holder.labelView.setText(groupName);

                Log.i(TAG, "set group label, id: " + groupId + ", label: " + groupName);

                Alarm nearestAlarm = null;
                int count = 0;
                long time = 0;

                // Counts the enabled alarms and keeps the one with the smallest trigger time; on a
                // tie, the first in list order stays.
                for(Alarm alarm : (ArrayList<Alarm>)children) {
                    if(alarm.enabled) {
                        ++count;
                        if(nearestAlarm == null) {
                            nearestAlarm = alarm;
                            time = alarm.time;
                        } else if(time > alarm.time) {
                            nearestAlarm = alarm;
                            time = alarm.time;
                        }
                    }
                }

                StringBuilder summaryBuilder = new StringBuilder();
                // The description gives the nearest enabled alarm's time, with AM/PM appended in
                // 12-hour mode, then a comma and its relative date. It stays empty when every
                // alarm in the group is off.
                if(nearestAlarm != null) {
                    summaryBuilder
                            .append(AlarmFragment.this.getResources().getString(R.string.alarm_group_description))
                            .append(" ")
                            .append(formatTime(nearestAlarm.hour, nearestAlarm.minutes, use24HourFormat))
                            .append(!amPmLabel.isEmpty() ? " " + amPmLabel : "")
                            .append(AlarmFragment.this.getResources().getString(R.string.asus_comma))
                            .append(HolidayAlarmUtils.formatRelativeDate(resources, time, Alarm.DayNameStyle.SIMPLE));
                }
                // Example: 4 alarms with 2 on use the open text with 4 and 2; with none on, the
                // closed text with 4.
                holder.summaryView.setText(count == 0 ?
                        AlarmFragment.this.getResources().getString(R.string.alarm_group_summary_close, children.size()) :
                        AlarmFragment.this.getResources().getString(R.string.alarm_group_summary_open, children.size(), count));
                holder.descriptionView.setText(summaryBuilder);

                // Records the switch at this position so ChildCheckedListener can update it.
                if(groupSwitches != null) {
                    groupSwitches[groupPosition] = holder.onOffSwitch;
                }
                // The switch shows whether any alarm is on. The group the user just toggled is the
                // exception: its switch keeps the user's state until the next load resets
                // toggledGroup.
                if(groupPosition != toggledGroup) {
                    ViewGroup parent2 = (ViewGroup)holder.onOffSwitch.getParent();
                    int index = parent2.indexOfChild(holder.onOffSwitch);
                    // The switch is detached while it is checked and reinserted at its old index,
                    // so its place in the layout is kept.
                    parent2.removeView(holder.onOffSwitch);
                    holder.onOffSwitch.setChecked(count > 0);
                    parent2.addView(holder.onOffSwitch, index);
                }
            }

            // A new listener is attached on each bind and captures this group's position, id and
            // children.
            holder.onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!compoundButton.isPressed()) {
                        // ignore changes not made by the user, e.g. from auto checking for group switch
                        return;
                    }

                    // record the checked group, used for toggling operation when consuming data
                    toggledGroup = groupPosition;

                    // prevent loading, that causes whole list to refresh
                    LoaderManager lm = AlarmFragment.this.getLoaderManager();
                    // Loader 0 was started in setupAlarmList; onAlarmsLoaded clears toggledGroup
                    // when it next delivers.
                    lm.getLoader(0).stopLoading();

                    // apply to all child switches of the expanded group
                    if(expandedGroupId == groupPosition) {
                        // These setChecked calls are not presses, so ChildCheckedListener ignores
                        // them and the group task alone writes the change.
                        for (Switch swt : childSwitches) {
                            if(swt != null) {
                                swt.setChecked(b);
                            }
                        }
                    }

                    // The ids are taken now, so the delayed write uses the alarms as they were
                    // bound, even if the lists are replaced before it runs.
                    final Integer[] idArray = toIdArray(children);

                    // The write runs 150 ms later on the handler, with the checked state b
                    // captured.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setAlarmsEnabled(idArray, b);
                        }
                    }, 150);

                    // report the toggle
                    Analytics.trackAlarmSwitch(groupId, -1);
                }
            });

            final RelativeLayout deleteActionLayout =
                    row.findViewById(R.id.delete_action_layout);

            // Collapsed branch: taken when this group is not the expanded one and is not
            // animating.
            if(expandedGroupId != groupPosition && !isGroupAnimating(groupPosition)) {

                // Index 2 of the relative drawables is the end drawable; mutate keeps the alpha
                // change from reaching other users of the same drawable.
                holder.labelView.getCompoundDrawablesRelative()[2].mutate().setAlpha(0);
                holder.expandIcon.setVisibility(View.VISIBLE);

                holder.contentLayout.setBackground(activity.getDrawable(R.drawable.card_view_group_background));

                TintManager.tintImageView(holder.expandIcon, appSettings.themeColor);

                // Tapping the icon, the card or the label of a collapsed card records this
                // position as expanded and expands it with animation.
                holder.expandIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeSwipedLayout(null, false);
                        expandedGroupId = groupPosition;
                        alarmList.expandGroupWithAnimation(groupPosition);
                    }
                });

                // The delete actions behind the card are shown only while it is not swiped open.
                if(!holder.swipeLayout.isOpened()) {
                    holder.contentLayout.getLayoutParams();
                    deleteActionLayout.setVisibility(View.VISIBLE);
                }

                // Swipe is enabled and any translation left from an earlier binding is cleared
                // before the delete handlers are attached.
                holder.swipeLayout.setCanSwipe(true);
                holder.swipeLayout.setTranslationX(0f);
                holder.swipeLayout.setClickable(true);
                holder.swipeLayout.setOnLeftActionClickListener(new GroupLeftDeleteListener(this,
                        deleteActionLayout, holder, row, groupPosition, groupId, children));
                holder.swipeLayout.setOnRightActionClickListener(new GroupRightDeleteListener(this,
                        deleteActionLayout, holder, row, groupId, children));
                final GroupHolder finalHolder2 = holder;
                // While a card is swiped open or moving, its expand icon and switch stop taking
                // clicks. Opening a card closes any other open row and records this one in
                // swipedLayout.
                holder.swipeLayout.setOnSwipeChangedListener(new SwipeLayout.OnSwipeChangedListener() {
                    @Override
                    public void onSwipeReset(SwipeLayout swipeLayout)
                    {
                        if(swipedLayout != null && swipedLayout.equals(swipeLayout))
                            swipedLayout = null;
                        finalHolder2.expandIcon.setClickable(true);
                        finalHolder2.onOffSwitch.setClickable(true);
                    }

                    @Override
                    public void onSwipeOpened(SwipeLayout swipeLayout)
                    {
                        closeSwipedLayout(swipeLayout, true);
                        swipedLayout = swipeLayout;
                        finalHolder2.expandIcon.setClickable(false);
                        finalHolder2.onOffSwitch.setClickable(false);
                        Analytics.trackSwipeAction("[Alarm] Swipe to open");
                    }

                    @Override
                    public void onSwipeMoved(SwipeLayout swipeLayout)
                    {
                        closeSwipedLayout(swipeLayout, true);
                        finalHolder2.expandIcon.setClickable(false);
                        finalHolder2.onOffSwitch.setClickable(false);
                    }
                });

                final GroupHolder finalHolder = holder;
                // A tap on an open card only closes it; a tap on a closed card expands the group.
                holder.swipeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        /*
                        flag switch:
                            will not let intent to perform while swipe layout has been swiped
                         */
                        if(!finalHolder.swipeLayout.isOpened()) {
                            closeSwipedLayout(null, false);
                            expandedGroupId = groupPosition;
                            alarmList.expandGroupWithAnimation(groupPosition);
                        } else {
                            closeSwipedLayout(null, true);
                        }
                    }
                });

                holder.labelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!finalHolder.swipeLayout.isOpened()) {
                            closeSwipedLayout(null, false);
                            expandedGroupId = groupPosition;
                            alarmList.expandGroupWithAnimation(groupPosition);
                        } else {
                            closeSwipedLayout(null, true);
                        }
                    }
                });

                // Touching the switch closes any other open row; returning false lets the switch
                // handle the touch.
                holder.onOffSwitch.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        closeSwipedLayout(finalHolder.swipeLayout, true);
                        return false;
                    }
                });
            } else {
                // Expanded branch: the recorded expanded group is expanded in the list if it is
                // not already.
                if(!isExpanded) {
                    alarmList.expandGroup(groupPosition);
                }

                // The end drawable on the label is fully shown in this state.
                holder.labelView.getCompoundDrawablesRelative()[2].mutate().setAlpha(255);
                holder.labelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeSwipedLayout(null, false);
                        // A tap on the label of the expanded group opens the group editor with
                        // request 3 and the group id. If expandedGroupId has changed since the
                        // bind, it expands this group instead.
                        if(expandedGroupId == groupPosition) {
                            //call for Edit group activity
                            Intent intent = new Intent(AlarmFragment.this.activity, AlarmGroupSetActivity.class);
                            intent.putExtra("group", groupId);

                            startActivityForResult(intent, 3);
                        } else {
                            expandedGroupId = groupPosition;
                            alarmList.expandGroupWithAnimation(groupPosition);
                        }
                    }
                });

                // Expanded cards cannot be swiped, and tapping the card collapses it and clears
                // both expansion records.
                deleteActionLayout.setVisibility(View.GONE);
                holder.swipeLayout.setCanSwipe(false);
                holder.swipeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeSwipedLayout(null, false);
                        expandedGroupId = -1;
                        lastExpandedGroupId = -1;
                        alarmList.collapseGroupWithAnimation(groupPosition);
                    }
                });
                holder.expandIcon.setVisibility(View.INVISIBLE);
                holder.contentLayout.setBackground(activity.getDrawable(R.drawable.card_view_group_expand_background));
            }

            // The bottom spacer shows only under the last group, and only when that group is
            // collapsed and not animating.
            if(groupPosition == (getGroupCount() - 1) &&
                    expandedGroupId != groupPosition &&
                    !isGroupAnimating(groupPosition)) {
                holder.bottomSpace.setVisibility(View.VISIBLE);
            } else {
                holder.bottomSpace.setVisibility(View.GONE);
            }

            return row;
        }

        /**
         * Binds one alarm row. Rows in the ungrouped last group can be swiped to delete. Rows
         * inside a group cannot, and the last of them carries the collapse control. Every row
         * takes its switch, style, time, days label and tag from the alarm.
         */
        @Override
        public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View row = convertView;
            AlarmGroupAdapter.ChildHolder viewHolder;
            final Alarm alarm = getChild(groupPosition, childPosition);
            if (row != null && row.getTag() instanceof AlarmGroupAdapter.ChildHolder) {
                viewHolder = (AlarmGroupAdapter.ChildHolder) row.getTag();
            } else {
                viewHolder = new AlarmGroupAdapter.ChildHolder();
            }
            // empty, deleted or still blinking rows of other alarms need new layouts
            if (row == null || viewHolder.deleted
                    || row.findViewById(R.id.blink_bg).getVisibility() == View.VISIBLE
                    && pendingAlarmId != alarm.id) {
                // Example: a recycled row still blinking for alarm 7 that is now asked to show
                // alarm 9 is replaced. A row blinking for the pending alarm itself is kept.
                row = this.inflater.inflate(R.layout.alarm_list_item, parent, false);
                viewHolder = new AlarmGroupAdapter.ChildHolder();

                viewHolder.clockView = row.findViewById(R.id.alarm_clock);
                viewHolder.clockView.setLive(false);
                viewHolder.daysView = row.findViewById(R.id.daysOfWeek);
                viewHolder.onOffSwitch = row.findViewById(R.id.on_off);
                viewHolder.tagView = row.findViewById(R.id.alarm_clock_tag);
                viewHolder.topSpace = row.findViewById(R.id.list_item_top_space);
                viewHolder.bottomSpace = row.findViewById(R.id.list_item_bottom_space);
                viewHolder.dividerView = row.findViewById(R.id.switch_divider_line);
                viewHolder.contentLayout = row.findViewById(R.id.content_layout);
                viewHolder.swipeLayout = row.findViewById(R.id.swipe_layout);
                viewHolder.expandLayout = row.findViewById(R.id.expand_layout);
                viewHolder.expandIcon = row.findViewById(R.id.expand_icon);

                row.setTag(viewHolder);
            }
            final AlarmGroupAdapter.ChildHolder holder = viewHolder;

            // Switches are recorded only for the expanded group, so the group switch can set them
            // together.
            if (childSwitches != null && groupPosition != -1 &&
                    expandedGroupId == groupPosition) {
                // Grows the array when the group has more children than it was sized for: length 2
                // and child position 3 give a new array of length 4 with the first 2 slots copied.
                if (childPosition + 1 > childSwitches.length) {
                    Log.w(TAG, "childSwitches.length is smaller than exact child count");
                    Switch[] temp = new Switch[childPosition + 1];
                    System.arraycopy(childSwitches, 0, temp, 0, childSwitches.length);
                    childSwitches = temp;
                }
                childSwitches[childPosition] = holder.onOffSwitch;
            }

            // keep the alarm for editing and deleting
            holder.alarm = alarm;

            /* when it is in the ungrouped area */
            if(groupPosition == (getGroupCount() - 1) &&
                    ((int)groupIds.get(groupPosition)) == NO_GROUP) {
                // The group counts as the ungrouped section only if it is last and has id 0. Its
                // rows get a top space, no collapse control and their own card background.
                holder.topSpace.setVisibility(View.VISIBLE);
                holder.expandLayout.setVisibility(View.GONE);
                holder.contentLayout.setBackground(activity.getDrawable(R.drawable.card_view_background));

                //initiate swipe layout
                final View deleteActionLayout = row.findViewById(R.id.delete_action_layout);

                // The delete actions are shown only while the row is not swiped open.
                if(!holder.swipeLayout.isOpened()) {
                    deleteActionLayout.setVisibility(View.VISIBLE);
                }

                // Translation left over from a recycled row is cleared before the delete handlers
                // are set.
                holder.swipeLayout.setCanSwipe(true);
                holder.swipeLayout.setTranslationX(0f);
                holder.swipeLayout.setClickable(true);
                holder.swipeLayout.setOnLeftActionClickListener(new ChildLeftDeleteListener(
                        this, holder, deleteActionLayout, row));
                holder.swipeLayout.setOnRightActionClickListener(new ChildRightDeleteListener(
                        this, holder, deleteActionLayout, row));
                // While the row is open or moving, its switch stops taking clicks; opening it
                // closes other open rows and records this one.
                holder.swipeLayout.setOnSwipeChangedListener(new SwipeLayout.OnSwipeChangedListener() {
                    @Override
                    public void onSwipeReset(SwipeLayout swipeLayout)
                    {
                        if(swipedLayout != null && swipedLayout.equals(swipeLayout))
                            swipedLayout = null;
                        holder.onOffSwitch.setClickable(true);
                    }

                    @Override
                    public void onSwipeOpened(SwipeLayout swipeLayout)
                    {
                        closeSwipedLayout(swipeLayout, true);
                        swipedLayout = swipeLayout;
                        holder.onOffSwitch.setClickable(false);
                        Analytics.trackSwipeAction("[Alarm] Swipe to open");
                    }

                    @Override
                    public void onSwipeMoved(SwipeLayout swipeLayout)
                    {
                        closeSwipedLayout(swipeLayout, true);
                        holder.onOffSwitch.setClickable(false);
                    }
                });
                holder.onOffSwitch.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        closeSwipedLayout(holder.swipeLayout, true);
                        return false;
                    }
                });
            } else {
                // Rows inside a group cannot be swiped and have no delete actions.
                holder.swipeLayout.setCanSwipe(false);
                holder.contentLayout.setBackground(activity.getDrawable(R.drawable.card_view_child_expand));
                holder.topSpace.setVisibility(View.GONE);
                row.findViewById(R.id.delete_action_layout).setVisibility(View.GONE);

                // only the last child of the group shows the collapse layout
                if(childPosition == getRealChildrenCount(groupPosition) - 1) {
                    // Tapping the collapse control clears both expansion records and collapses the
                    // group with animation.
                    holder.expandLayout.setVisibility(View.VISIBLE);
                    TintManager.tintImageView(holder.expandIcon, appSettings.themeColor);
                    holder.expandLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            closeSwipedLayout(null, false);
                            expandedGroupId = -1;
                            lastExpandedGroupId = -1;
                            alarmList.collapseGroupWithAnimation(groupPosition);
                        }
                    });
                } else {
                    holder.expandLayout.setVisibility(View.GONE);
                }

                // blink the pending alarm to highlight it
                if (pendingAlarmId == alarm.id && !isGroupAnimating(groupPosition)) {
                    // Blinks the pending alarm's row once, tinted with the theme color, but only
                    // when its group is not animating.
                    final View blinkView = row.findViewById(R.id.blink_bg);
                    Animation animation = AnimationUtils.loadAnimation(activity,
                            R.anim.ani_scroll_to_added_alarm_blink);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            blinkView.setBackground(new ColorDrawable(
                                    ThemeHelper.getInstance(context).themeColor));
                            blinkView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Ending the blink clears pendingAlarmId, so later binds of this alarm
                            // do not blink again.
                            pendingAlarmId = -1;
                            blinkView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // Do nothing
                        }
                    });
                    blinkView.startAnimation(animation);
                }
            }

            // Tapping a closed row opens the editor in edit mode with request 1; in either case
            // any open row is closed.
            holder.swipeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(!holder.swipeLayout.isOpened()) {
                        //enter the alarm edit interface
                        startAlarmSetActivity(holder.alarm, false);
                    }

                    closeSwipedLayout(null, true);
                }
            });


            // Unless the user just toggled this group's switch, the child switch is synced to
            // alarm.enabled. Like the group switch, it is detached and reinserted at its index.
            if(toggledGroup != groupPosition) {
                if (holder.onOffSwitch.isChecked() != alarm.enabled) {
                    ViewGroup parent2 = (ViewGroup)holder.onOffSwitch.getParent();
                    int index = parent2.indexOfChild(holder.onOffSwitch);
                    parent2.removeView(holder.onOffSwitch);
                    holder.onOffSwitch.setChecked(alarm.enabled);
                    parent2.addView(holder.onOffSwitch, index);
                }
            }

            // Styling follows the switch rather than alarm.enabled, so a row in a user-toggled
            // group is styled by its switch state.
            holder.onOffSwitch.setEnabled(true);

            /* set style according to enabled status */
            setChildStyle(holder, holder.onOffSwitch.isChecked());
            holder.clockView.setTime(alarm.hour, alarm.minutes);

            // bottom space for last child in group&list
            if (groupPosition == getGroupCount() - 1 && childPosition == getChildrenCount(
                    groupPosition) - 1 && !isGroupAnimating(groupPosition)) {
                // Bottom space appears only under the very last row of the list, when its group is
                // not animating.
                holder.bottomSpace.setVisibility(View.VISIBLE);
            } else {
                holder.bottomSpace.setVisibility(View.GONE);
            }

            // Repeating alarms show their days plus any skip suffix. Dated alarms show the first
            // date, with ", ... " when there are more. Holiday alarms show their type or an
            // outdated notice, and all others get an invisible empty label.
            if (alarm.repeating) {
                SpannableStringBuilder labelBuilder = alarm.daysOfWeek.toDisplayString(activity);

                holder.daysView.setSelected(true);
                holder.daysView.setText(labelBuilder
                        .append(getSkipNextSuffix(alarm)));
                holder.daysView.setContentDescription(alarm.daysOfWeek.toAccessibilityString(activity));
                holder.daysView.setVisibility(View.VISIBLE);
            } else {
                if (alarm.hasDates()) {
                    holder.daysView.setSelected(true);
                    String label = HolidayAlarmUtils.formatRelativeDate(resources, alarm.getSpecificDate(0), Alarm.DayNameStyle.SHORT) +
                            (alarm.hasMultipleDates() ? ", ... " : "");

                    holder.daysView.setText(label);
                    holder.daysView.setVisibility(View.VISIBLE);
                } else if (alarm.isHolidayAlarm()) {
                    holder.daysView.setSelected(true);
                    if (!HolidayAlarmUtils.isHolidayDataOutdated(activity)) {
                        String[] array = new String[] {
                                getResources().getString(R.string.workingdays),
                                getResources().getString(R.string.holidays)
                        };
                        // holidayType 1 picks working days and 2 picks holidays.
                        String label = array[alarm.holidayType - 1] + getSkipNextSuffix(alarm);
                        holder.daysView.setText(label);
                    } else {
                        SpannableStringBuilder outdatedTextBuilder =
                                HolidayAlarmUtils.getOutdatedText(context, false /* Bold */);
                        holder.daysView.setText(outdatedTextBuilder);
                    }
                    holder.daysView.setVisibility(View.VISIBLE);
                } else {
                    holder.daysView.setVisibility(View.INVISIBLE);
                    holder.daysView.setText("");
                }
            }
            String tag = alarm.label;
            // A null or empty label hides the tag view.
            if (tag == null || tag.length() == 0) { // when no tag
                holder.tagView.setVisibility(View.GONE);
            } else {
                holder.tagView.setText(alarm.label);
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setContentDescription(alarm.label);
            }

            // A new ChildCheckedListener on each bind carries this row's group position, alarm and
            // holder.
            holder.onOffSwitch.setOnCheckedChangeListener(new ChildCheckedListener(
                    this, groupPosition, alarm, holder));

            return row;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows handle their own taps through the swipe layout rather than list selection.
            return false;
        }

        /**
         * update configurations, etc
         */
        @Override
        public void notifyDataSetChanged() {
            // After the base notify, the stored groups and the 24-hour flag are reloaded.
            super.notifyDataSetChanged();
            groups = AlarmGroupStore.getGroups(context);
            this.use24HourFormat = AlarmUtils.is24Hour(context);
        }
    }

    /**
     * Writes alarms with AlarmUtils.setAlarm on a background thread. Afterwards it shows the
     * scheduled or never toast for the constructor's alarm when showToast is set. The context is
     * held weakly, and if it is gone nothing is written or shown.
     */
    private static class SaveAlarmTask extends AsyncTask<Alarm, Void, Void> {
        private final WeakReference<Context> contextRef;
        private final Alarm alarm;
        private final boolean showToast;

        SaveAlarmTask(Context context, Alarm alarm, boolean showToast) {
            contextRef = new WeakReference<>(context);
            this.alarm = alarm;
            this.showToast = showToast;
        }

        @Override
        protected Void doInBackground(Alarm... params) {
            final Context context = contextRef.get();
            if (context != null) {
                for (Alarm alarm : params) {
                    AlarmUtils.setAlarm(context, alarm);

                    // Only enabled alarms are reported to analytics.
                    if (alarm.enabled) {
                        logAlarmTime(alarm.repeating, alarm.hour, alarm.minutes);
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            if (showToast) {
                final Context context = contextRef.get();
                if (context != null) {
                    scheduleOrWarn(context, alarm);
                }
            }
        }
    }

    /**
     * Works like SaveAlarmTask but writes through AlarmUtils.insertAlarm; toggleAlarm passes the
     * enabled state as showToast.
     */
    private static class ToggleAlarmTask extends AsyncTask<Alarm, Void, Void> {
        private final WeakReference<Context> contextRef;
        private final Alarm alarm;
        private final boolean showToast;

        ToggleAlarmTask(Context context, Alarm alarm, boolean showToast) {
            contextRef = new WeakReference<>(context);
            this.alarm = alarm;
            this.showToast = showToast;
        }

        @Override
        protected Void doInBackground(Alarm... alarms) {
            final Context context = contextRef.get();
            if (context != null) {
                for (Alarm alarm : alarms) {
                    AlarmUtils.insertAlarm(context, alarm);
                    if (alarm.enabled) {
                        logAlarmTime(alarm.repeating, alarm.hour, alarm.minutes);
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            if (showToast) {
                final Context context = contextRef.get();
                if (context != null) {
                    scheduleOrWarn(context, alarm);
                }
            }
        }
    }

    /**
     * Background task that deletes alarms.
     */
    static class DeleteAlarmsTask extends AsyncTask<Integer, Void, Void> {
        /**
         * The context is held weakly; if it has been collected, the broadcasts and deletes are
         * skipped.
         */
        private final WeakReference<Context> contextRef;
        private Integer[] alarmIds;

        DeleteAlarmsTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        DeleteAlarmsTask(Context context, Integer[] alarmIds) {
            contextRef = new WeakReference<>(context);
            this.alarmIds = alarmIds;
        }

        @Override
        protected Void doInBackground(Integer... alarmIds) {
            final Context context = contextRef.get();
            if (context != null) {
                // Each id is first broadcast with the delete-dismiss action and the id as an
                // extra, then all ids are deleted together, and deleteUnusedCachedRingtones runs
                // last.
                for (int alarmId : alarmIds) {
                    final Intent cancelIntent
                            = new Intent("com.teltario.deskclock.ALARM_DELETE_DISMISS");
                    cancelIntent.putExtra("intent.extra.alarm_id", alarmId);
                    context.sendBroadcast(cancelIntent);
                }
                // Delete alarms from the database
                AlarmUtils.deleteAlarms(context, alarmIds);

                RingtoneUtils.deleteUnusedCachedRingtones(context);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            //if it is delete instance, finish the activity after deleted
            if(contextRef.get() instanceof AsusAlarmEditActivity) {
                ((AsusAlarmEditActivity)contextRef.get()).finish();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the delete starts and clears both static expansion
            // records, so no group stays recorded as expanded at a position that may shift.
            super.onPreExecute();
            expandedGroupId = -1;
            lastExpandedGroupId = -1;
        }
    }
}
