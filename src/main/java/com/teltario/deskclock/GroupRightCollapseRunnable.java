/*
 * Collapse step of the swipe-left group delete. It animates from the swipe layout's measured
 * height to 0 over 100 ms; GroupRightHeightUpdateListener resizes the row and
 * GroupRightCollapseEndListener deletes the group.
 */
package com.teltario.deskclock;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

class GroupRightCollapseRunnable implements Runnable {
    final GroupRightDeleteListener listener;

    GroupRightCollapseRunnable(GroupRightDeleteListener listener) {this.listener = listener;}

    @Override
    public void run() {
        ValueAnimator collapseAnim = ValueAnimator.ofInt(listener.holder.swipeLayout.getMeasuredHeight(), 0);
        collapseAnim.setInterpolator(new LinearInterpolator());
        collapseAnim.setDuration(100);
        collapseAnim.addUpdateListener(new GroupRightHeightUpdateListener(this));
        collapseAnim.addListener(new GroupRightCollapseEndListener(this));
        collapseAnim.start();
    }
}
