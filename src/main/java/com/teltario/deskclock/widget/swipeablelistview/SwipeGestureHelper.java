/*
 * Keeps the swipe settings for one list: density, touch slop, swipe mode and a callback per
 * instance, plus durations, velocities and distances read from resources into static fields that
 * every instance shares. The constructor fills the static values the first time any instance is
 * built. The owning list calls setDensity and setTouchSlop again after a configuration change.
 */
package com.teltario.deskclock.widget.swipeablelistview;

import android.content.Context;
import android.content.res.Resources;
import android.view.VelocityTracker;
import android.view.animation.LinearInterpolator;

import com.teltario.deskclock.R;

public class SwipeGestureHelper {
	/**
	 * Declares no methods; SwipeableListView implements it and passes itself in as the callback.
	 */
	public static interface SwipeCallback {
		
	}
	
	private final SwipeCallback callback;
	/**
	 * Obtained from the platform pool once per helper, in the constructor.
	 */
	private final VelocityTracker velocityTracker;
	private static LinearInterpolator interpolator = new LinearInterpolator();
	private float dismissThreshold = 0.3F;
	private float density;
	private float touchSlop;
    private boolean isSwiping = false;
    private boolean swipeEnabled = true;

    private int swipeMode;
    /**
     * -1 marks "resources not read yet"; the constructor's guard tests only this field, so it must
     * stay -1 until the block below runs.
     */
    private static int swipeEscapeVelocity = -1;
    private static int escapeAnimationDuration;
    private static int maxEscapeAnimationDuration;
    private static int maxDismissVelocity;
    private static int snapAnimationDuration;
    private static int dismissAnimationDuration;
    private static int swipeScrollSlop;
    private static float minSwipeDistance;
    private static float minVerticalDistance;
    private static float minLockDistance;
    public static float alphaScale = 0.0F;  
    
    public SwipeGestureHelper(Context context, int swipeMode, SwipeCallback callback, float density, float touchSlop) {
		this.callback = callback;
		this.swipeMode = swipeMode;
        velocityTracker = VelocityTracker.obtain();
        this.density = density;
        this.touchSlop = touchSlop;
        // Resource values are shared by all instances and loaded only once
        if (swipeEscapeVelocity == -1) {
            Resources resources = context.getResources();
            swipeEscapeVelocity = resources.getInteger(R.integer.swipe_escape_velocity);
            escapeAnimationDuration = resources.getInteger(R.integer.escape_animation_duration);
            maxEscapeAnimationDuration = resources.getInteger(R.integer.max_escape_animation_duration);
            maxDismissVelocity = resources.getInteger(R.integer.max_dismiss_velocity);
            snapAnimationDuration = resources.getInteger(R.integer.snap_animation_duration);
            dismissAnimationDuration = resources.getInteger(R.integer.dismiss_animation_duration);
            swipeScrollSlop = resources.getInteger(R.integer.swipe_scroll_slop);
            // getDimension returns pixels already scaled for the screen, unlike the getInteger
            // values above.
            minSwipeDistance = resources.getDimension(R.dimen.min_swipe);
            minVerticalDistance = resources.getDimension(R.dimen.min_vert);
            minLockDistance = resources.getDimension(R.dimen.min_lock);
        }
	}
    
	/**
	 * Called from SwipeableListView.onConfigurationChanged with the new display density.
	 */
	public void setDensity(float density) {
		this.density = density;
	}
	
	public void setTouchSlop(float touchslop) {
		this.touchSlop = touchslop;
	}
}
