/*
 * When a swiped-away group card finishes collapsing, clears the static expandedGroupId if it held
 * this card's position, deletes the group and its alarms via deleteGroup, and resets any open
 * swipe row without animation.
 */
package com.teltario.deskclock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class GroupLeftCollapseEndListener extends AnimatorListenerAdapter {
    final GroupLeftCollapseRunnable runnable;

    GroupLeftCollapseEndListener(GroupLeftCollapseRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if(AlarmFragment.expandedGroupId == runnable.listener.groupPosition) {
            AlarmFragment.expandedGroupId = -1;
        }
        runnable.listener.adapter.deleteGroup(runnable.listener.groupId, runnable.listener.alarms);
        runnable.listener.adapter.closeSwipedLayout(null, false);
    }
}
