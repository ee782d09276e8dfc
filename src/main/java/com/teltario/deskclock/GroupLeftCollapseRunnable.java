/*
 * Collapse step of the swipe-right group delete: animates from the row's measured height to 0 over
 * 100 ms. GroupLeftHeightUpdateListener applies the heights and GroupLeftCollapseEndListener
 * deletes the group.
 */
package com.teltario.deskclock;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

class GroupLeftCollapseRunnable implements Runnable {
    final GroupLeftDeleteListener listener;

    GroupLeftCollapseRunnable(GroupLeftDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ValueAnimator collapseAnim = ValueAnimator.ofInt(listener.rowView.getMeasuredHeight(), 0);
        collapseAnim.setInterpolator(new LinearInterpolator());
        collapseAnim.setDuration(100);
        collapseAnim.addUpdateListener(new GroupLeftHeightUpdateListener(this));
        collapseAnim.addListener(new GroupLeftCollapseEndListener(this));
        collapseAnim.start();
    }
}
