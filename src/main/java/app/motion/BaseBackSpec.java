/*
 * Loads, from the root view's theme, the motion values that back-gesture animations share: one
 * easing curve and three durations, each read from a theme attribute with a fallback passed along.
 * Subclasses read their scale distances after this constructor has run.
 */
package app.motion;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import androidx.core.view.animation.PathInterpolatorCompat;

import res.MotionAttrs;

public abstract class BaseBackSpec {
    protected final View view;
    protected final int shortDuration2;
    protected final int shortDuration3;
    protected final int mediumDuration;
    private final TimeInterpolator easing;

    public BaseBackSpec(View rootView) {
        this.view = rootView;
        Context context = view.getContext();
        // The fallback curve is a cubic path with control points (0,0) and (0,1).
        easing =
          MotionUtils.loadEasing(
            context,
            MotionAttrs.motionEasingStandardDecelerateInterpolator,
            PathInterpolatorCompat.create(0.0f, 0.0f, 0.0f, 1.0f));
        mediumDuration =
          MotionUtils.getDuration(context, MotionAttrs.motionDurationMedium2, 300);
        shortDuration3 =
          MotionUtils.getDuration(context, MotionAttrs.motionDurationShort3, 150);
        shortDuration2 =
          MotionUtils.getDuration(context, MotionAttrs.motionDurationShort2, 100);
    }
}
