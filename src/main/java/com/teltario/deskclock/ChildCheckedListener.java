package com.teltario.deskclock;

import android.widget.CompoundButton;

import analytics.Analytics;

import com.teltario.deskclock.widget.SkipNextDialog;

import java.util.ArrayList;

/**
 * Handles the user turning a single alarm on or off.
 */
class ChildCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final AlarmFragment.AlarmGroupAdapter adapter;
    final Alarm alarm;
    final int groupPosition;
    final AlarmFragment.AlarmGroupAdapter.ChildHolder holder;

    ChildCheckedListener(AlarmFragment.AlarmGroupAdapter adapter, int groupPosition, Alarm alarm, AlarmFragment.AlarmGroupAdapter.ChildHolder holder) {
        this.adapter = adapter;
        this.alarm = alarm;
        this.groupPosition = groupPosition;
        this.holder = holder;
    }

    private void applyChecked(boolean isChecked) {
        //process on/off button
        if (isChecked != alarm.enabled) {
            alarm.enabled = isChecked;

            int count = 0;
            // Counts enabled alarms including this one, after the change.
            for(Alarm child : (ArrayList<Alarm>) adapter.getGroup(groupPosition)) {
                if(child.enabled) {
                    ++count;
                }
            }

            //sync the group switch
            if(adapter.fragment.groupSwitches != null && adapter.fragment.groupSwitches[groupPosition] != null) {
                // The group switch changes only when the first alarm turns on (count 1) or the
                // last one turns off (count 0).
                if (alarm.enabled && count == 1 || !alarm.enabled && count == 0) {
                    adapter.fragment.groupSwitches[groupPosition].setChecked(alarm.enabled);
                }
            }

            // Saved after 150 ms, with a toast only when the alarm is enabled.
            adapter.fragment.handler.postDelayed(new RescheduleRunnable(this), 150);

            if (isChecked) {
                adapter.fragment.notifier.showTipIfNeeded(adapter.fragment.getActivity());
            }
        }

        Analytics.trackAlarmSwitch(alarm.groupId, alarm.id);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (!buttonView.isPressed()) {
            // ignore changes not made by the user, e.g. from auto checking for group switch
            return;
        }

        // Ignores switch changes while the group is collapsing.
        if(!adapter.fragment.alarmList.isGroupExpanded(groupPosition)) {
            //when automatically collapse groups, return before executing
            return;
        }

        // Turning off an alarm that can skip its next trigger asks first; the result comes back as
        // request 2.
        if (!isChecked && alarm.canSkipNext()) {
            if (!alarm.skipNext) {
                // Reset the on/off switch to true; the skip next dialog decides the result
                holder.onOffSwitch.setChecked(true);
                // Show the skip next dialog
                SkipNextDialog fragment = new SkipNextDialog();
                fragment.setTargetFragment(adapter.fragment, 2);
                fragment.setAlarmId(alarm.id);
                fragment.show(adapter.fragment.getFragmentManager(), "skipnext");
                return;
            } else {
                // The next occurrence is already skipped; clear the skip before turning it off.
                AlarmUtils.resetSkipNextFields(alarm);
            }
        }

        applyChecked(isChecked);
    }
}
