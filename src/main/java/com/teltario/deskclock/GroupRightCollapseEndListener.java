/*
 * Ends the swipe-left group delete: clears expandedGroupId whatever group it held, deletes the
 * group and its alarms, and resets any open swipe row without animation.
 */
package com.teltario.deskclock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class GroupRightCollapseEndListener extends AnimatorListenerAdapter {
    final GroupRightCollapseRunnable runnable;

    GroupRightCollapseEndListener(GroupRightCollapseRunnable runnable) {this.runnable = runnable;}

    @Override
    public void onAnimationEnd(Animator animation) {
        AlarmFragment.expandedGroupId = -1;
        runnable.listener.adapter.deleteGroup(runnable.listener.groupId, runnable.listener.alarms);
        runnable.listener.adapter.closeSwipedLayout(null, false);
    }
}
