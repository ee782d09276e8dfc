/*
 * Applies each value from ChildCollapseRunnable as the row's layout height, clamped to at least 1
 * pixel, so a 120-pixel row steps down to 1 pixel rather than 0.
 */
package com.teltario.deskclock;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class ChildHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ChildCollapseRunnable runnable;

    ChildHeightUpdateListener(ChildCollapseRunnable runnable) {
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
