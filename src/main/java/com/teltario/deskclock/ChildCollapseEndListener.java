/*
 * Final step of a child row's swipe-right delete: when the height collapse finishes, it deletes
 * the bound alarm through the adapter's DeleteAlarmsTask.
 */
package com.teltario.deskclock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ChildCollapseEndListener extends AnimatorListenerAdapter {
    final ChildCollapseRunnable runnable;

    ChildCollapseEndListener(ChildCollapseRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        runnable.listener.adapter.deleteAlarm(runnable.listener.holder.alarm.id);
    }
}
