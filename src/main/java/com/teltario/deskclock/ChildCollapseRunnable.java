/*
 * Runs after the row has slid off to the right and shrinks it. A linear ValueAnimator goes from
 * the row's measured height to 0 over 100 ms; ChildHeightUpdateListener applies each value and
 * ChildCollapseEndListener deletes the alarm.
 */
package com.teltario.deskclock;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

class ChildCollapseRunnable implements Runnable {
    final ChildLeftDeleteListener listener;

    ChildCollapseRunnable(ChildLeftDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ValueAnimator collapseAnim = ValueAnimator.ofInt(listener.rowView.getMeasuredHeight(), 0);
        collapseAnim.setInterpolator(new LinearInterpolator());
        collapseAnim.setDuration(100);
        collapseAnim.addUpdateListener(new ChildHeightUpdateListener(this));
        collapseAnim.addListener(new ChildCollapseEndListener(this));
        collapseAnim.start();
    }
}
