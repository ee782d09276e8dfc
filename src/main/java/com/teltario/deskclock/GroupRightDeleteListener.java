/*
 * Handles the right delete action of a collapsed group card. It hides the action layout and slides
 * the card left by its width over 150 ms. GroupRightCollapseRunnable then shrinks the row, and the
 * group is deleted.
 */
package com.teltario.deskclock;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import analytics.Analytics;

import java.util.ArrayList;

class GroupRightDeleteListener implements View.OnClickListener {
    final AlarmFragment.AlarmGroupAdapter adapter;
    final RelativeLayout deleteActionLayout;
    final AlarmFragment.AlarmGroupAdapter.GroupHolder holder;
    final View rowView;

    /**
     * The group's id and its alarm list at bind time; deleteGroup passes the id wrapped in an
     * array and the alarm ids as the delete task's parameters.
     */
    final int groupId;
    final ArrayList alarms;

    GroupRightDeleteListener(AlarmFragment.AlarmGroupAdapter adapter, RelativeLayout deleteActionLayout, AlarmFragment.AlarmGroupAdapter.GroupHolder holder, View rowView, int groupId, ArrayList alarms) {
        this.adapter = adapter;
        this.deleteActionLayout = deleteActionLayout;
        this.holder = holder;
        this.rowView = rowView;
        this.groupId = groupId;
        this.alarms = alarms;
    }

    @Override
    public void onClick(View v) {
        //call deleting animation and delete the group
        deleteActionLayout.setVisibility(View.GONE);
        holder.swipeLayout.animate().translationXBy(-holder.swipeLayout.getWidth()).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(150).withEndAction(new GroupRightCollapseRunnable(this)).start();

        Analytics.trackSwipeAction("[Alarm] Delete");
    }
}
