/*
 * Sets each value from GroupLeftCollapseRunnable as the card's layout height, never below 1 pixel,
 * so a 200-pixel card ends at 1 pixel rather than 0.
 */
package com.teltario.deskclock;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class GroupLeftHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final GroupLeftCollapseRunnable runnable;

    GroupLeftHeightUpdateListener(GroupLeftCollapseRunnable runnable) {
        this.runnable = runnable;
    }


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int val = (int)animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = runnable.listener.rowView.getLayoutParams();
        layoutParams.height = Math.max(val, 1);
        runnable.listener.rowView.setLayoutParams(layoutParams);
        runnable.listener.rowView.requestLayout();
    }
}
