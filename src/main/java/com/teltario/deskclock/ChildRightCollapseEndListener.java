/*
 * Final step of a child row's swipe-left delete: once the height collapse ends, it deletes the
 * bound alarm through the adapter's DeleteAlarmsTask.
 */
package com.teltario.deskclock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ChildRightCollapseEndListener extends AnimatorListenerAdapter {
    final ChildRightCollapseRunnable runnable;

    ChildRightCollapseEndListener(ChildRightCollapseRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        runnable.listener.adapter.deleteAlarm(runnable.listener.holder.alarm.id);
    }
}
