/*
 * Collapse step of the swipe-left child delete. It animates from the swipe layout's measured
 * height, not the whole row's, down to 0 over 100 ms; ChildRightHeightUpdateListener resizes the
 * row and ChildRightCollapseEndListener deletes the alarm.
 */
package com.teltario.deskclock;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

class ChildRightCollapseRunnable implements Runnable {
    final ChildRightDeleteListener listener;

    ChildRightCollapseRunnable(ChildRightDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ValueAnimator collapseAnim = ValueAnimator.ofInt(listener.holder.swipeLayout.getMeasuredHeight(), 0);
        collapseAnim.setInterpolator(new LinearInterpolator());
        collapseAnim.setDuration(100);
        collapseAnim.addUpdateListener(new ChildRightHeightUpdateListener(this));
        collapseAnim.addListener(new ChildRightCollapseEndListener(this));
        collapseAnim.start();
    }
}
