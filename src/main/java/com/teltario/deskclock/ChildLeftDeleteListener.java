/*
 * Handles the left delete action of an ungrouped alarm row and starts a three-step chain. The row
 * slides right by its own width over 150 ms, ChildCollapseRunnable collapses its height over 100
 * ms, and then the alarm is deleted.
 */
package com.teltario.deskclock;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import analytics.Analytics;

class ChildLeftDeleteListener implements View.OnClickListener {
    final AlarmFragment.AlarmGroupAdapter adapter;
    final AlarmFragment.AlarmGroupAdapter.ChildHolder holder;
    final View actionLayout;
    final View rowView;

    ChildLeftDeleteListener(AlarmFragment.AlarmGroupAdapter adapter, AlarmFragment.AlarmGroupAdapter.ChildHolder holder, View actionLayout, View rowView) {
        this.adapter = adapter;
        this.holder = holder;
        this.actionLayout = actionLayout;
        this.rowView = rowView;
    }

    @Override
    public void onClick(View v) {
        //call deleting animation and delete the alarm
        holder.deleted = true;
        // The holder is marked deleted before the slide, so getRealChildView inflates a fresh row
        // instead of reusing this one.
        actionLayout.setVisibility(View.GONE);
        holder.swipeLayout.animate().translationXBy(holder.swipeLayout.getWidth()).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(150).withEndAction(new ChildCollapseRunnable(this)).start();

        Analytics.trackSwipeAction("[Alarm] Delete");
    }
}
