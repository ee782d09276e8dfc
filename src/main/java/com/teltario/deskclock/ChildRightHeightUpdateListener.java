/*
 * Sets each value from ChildRightCollapseRunnable as the row's layout height, never below 1 pixel,
 * so a 120-pixel row ends at 1 pixel instead of 0.
 */
package com.teltario.deskclock;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class ChildRightHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ChildRightCollapseRunnable runnable;

    ChildRightHeightUpdateListener(ChildRightCollapseRunnable runnable) {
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
