/*
 * Draws a drag-to-select control. A handle rests at the bottom center and can be dragged toward
 * targets laid out at the left edge (Negative), the right edge (Positive) or the top center
 * (Neutral), while concentric glow rings and a shake animation act as hints. Touch events, and
 * hover events under touch exploration, go through handleDown2, handleMove and handleUp2. Each
 * move clamps the pointer to touchBounds, snaps the handle to any nearby target, and lets onDraw
 * glide the handle there at a fixed speed. Releasing over a target reports its token to the
 * OnTriggerListener and resets after a delay; releasing anywhere else resets at once.
 * onSizeChanged must run before touches, because it builds touchBounds, lays out the targets and
 * sets the resting point.
 */
package com.teltario.deskclock.widget;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.teltario.deskclock.R;

import app.alarm.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class DragSelectView extends View {
    private static String tag = DeviceUtil.logPrefix + "AsusDragSelectView";
    /**
     * Duration in ms passed to vibrate until setVibrateDuration replaces it.
     */
    private static final int VIBRATE_DURATION = 0;
    /**
     * Delay after a trigger before the handle returns home; it is skipped if a new drag is running
     * when it fires.
     */
    private static final int FINISH_DRAG_DELAY_MILLIS = 1200;
    /**
     * Palette for GlowRing keyframes: the BRIGHT values go on the keyframes where a ring is lit,
     * and the QUIET values on all others.
     */
    private static final int QUIET_SMALL = 0x00FFBD3E;
    private static final int QUIET_LARGE = 0x001A73E8;
    private static final int BRIGHT_SMALL = 0x55FFBD3E;
    private static final int BRIGHT_LARGE = 0x551A73E8;
    /**
     * Tint applied to Neutral targets in layoutTargets.
     */
    private static final int QUIET_COLOR = Color.argb(255,170,170,170);
    /**
     * Length in ms of each keyframe segment of the handle hint. Ten shake segments give 1200 ms,
     * and four scale segments give 480 ms.
     */
    private static final int KEY_FRAME_DUR = 120;
    /**
     * Resting point of the handle and center of the rings, both computed in onSizeChanged.
     */
    private int bottomY;
    private int width;
    private int height;
    private int centerX;
    private int vibrateDuration = VIBRATE_DURATION;

    /**
     * Runs the delayed reset after a trigger; it is bound to the looper of the thread that
     * constructs the view.
     */
    protected Handler handler = new Handler();

    /**
     * Glow rings rebuilt by setupBars and drawn beneath the handle.
     */
    private List bars = new ArrayList<GlowRing>(4);
    /**
     * Id of the pointer that grabbed the handle, or -1 when no drag is active; isDragging tests
     * exactly this.
     */
    private int activePointerId = -1;
    /**
     * Target the handle is currently snapped to; its token is reported when the pointer lifts.
     */
    private DragTarget activeTarget = null;
    /**
     * Kept in insertion order, and findTargetAt returns the first match, so list order settles
     * overlaps.
     */
    private List targets = new LinkedList<DragTarget>();
    private DragHandle handle = new DragHandle();
    private Vibrator vibrator;
    private OnTriggerListener triggerListener;
    /**
     * Destination of the handle glide; onDraw moves the handle toward it.
     */
    private float targetX, targetY;
    private boolean animating;
    /**
     * Reset on every glide frame, so elapsed time measures only the gap since the previous frame.
     */
    private long animStartTime;
    /**
     * Handle speed in px per ms, from 1.5 dp. For example, at display density 3 it is 4.5 px per
     * ms.
     */
    private float handleSpeed;
    /**
     * Box the pointer is clamped to. It is null until onSizeChanged, and handleMove widens it
     * toward outer targets.
     */
    private Rect touchBounds;

    public DragSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        handleSpeed = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics());
    }

    /**
     * Chooses where layoutTargets places a target. Undefined targets are never positioned, but
     * they are still hit-tested by distance.
     */
    public enum TargetGroup {
        Undefined,
        Negative,
        Positive,
        Neutral
    }

    /**
     * Shape whose size and position live in bounds. Bounds start empty at the origin and get their
     * size from shrinkBy.
     */
    abstract static class DragShape {
        protected RectF bounds = new RectF();
        private boolean active = false;

        /**
         * Euclidean distance from the center. For example, center (50,50) and point (53,54) give
         * 5.
         */
        public float distanceTo(float x, float y) {
            float cx = bounds.centerX();
            float cy = bounds.centerY();
            return (float) Math.sqrt(Math.pow(cx - x, 2) + Math.pow(cy - y, 2));
        }

        public float getCenterX() {
            return bounds.centerX();
        }

        public float getCenterY() {
            return bounds.centerY();
        }

        public float getHeight() {
            return bounds.height();
        }

        public float getWidth() {
            return bounds.width();
        }

        public boolean isActive() {
            return active;
        }

        /**
         * Moves without resizing, so the width and height set by shrinkBy survive.
         */
        public void moveCenterTo(float x, float y) {
            bounds.offsetTo(x - bounds.width() / 2.0f, y - bounds.height() / 2.0f);
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        /**
         * Resizes the bounds to dx by dy around the current center. On an empty rect at the origin
         * with dx = dy = 96, each delta is -48, so the inset grows it to (-48,-48,48,48).
         */
        public void shrinkBy(int dx, int dy) {
            float deltaY = (bounds.height() - dy) / 2.0f;
            float deltaX = (bounds.width() - dx) / 2.0f;
            bounds.inset(deltaX, deltaY);
        }

        public abstract void draw(Canvas canvas);
    }

    /**
     * Drawable handle that is enlarged while a target is active and shakes and pulses after
     * show().
     */
    public class DragHandle extends DragShape implements KeyframeAnimator.Evaluator {
        private boolean animating;
        private KeyframeAnimator scaleAnimator;
        private KeyframeAnimator offsetAnimator;
        private long startTime = 0;
        private Drawable icon;

        public DragHandle() {
            // Shake offsets are fractions of the handle width; scale values multiply the handle
            // size around its center.
            int[] offsetDurs = new int[] { KEY_FRAME_DUR, KEY_FRAME_DUR, KEY_FRAME_DUR, KEY_FRAME_DUR, KEY_FRAME_DUR,
                    KEY_FRAME_DUR, KEY_FRAME_DUR, KEY_FRAME_DUR, KEY_FRAME_DUR, KEY_FRAME_DUR };
            Float[] offsetVals = new Float[] { 0.0f, 0.10f, -0.10f, 0.10f, -0.10f, 0.05f, -0.05f, 0.05f, -0.05f, 0.0f };
            this.offsetAnimator = new KeyframeAnimator(offsetDurs, offsetVals, this);

            int[] scaleDurs = new int[] { KEY_FRAME_DUR, KEY_FRAME_DUR, KEY_FRAME_DUR, KEY_FRAME_DUR };
            Float[] scaleVals = new Float[] { 1.0f, 1.05f, 0.95f, 1.0f };
            this.scaleAnimator = new KeyframeAnimator(scaleDurs, scaleVals, this);
        }

        @Override
        public Object evaluate(Object leftValue, Object rightValue, float fraction) {
            return this.lerp((Float) leftValue, (Float) rightValue, fraction);
        }

        @Override
        public void draw(Canvas canvas) {
            // Stays true only once the shake timeline is over; the hint then ends at the next
            // frame.
            boolean complete;

            if (this.icon == null) {
                return;
            }

            canvas.save();

            // An active handle is drawn at a steady 1.2x scale, and any hint animation is ignored
            // while it is active.
            if (this.isActive()) {
                // scale up
                final float scale = 1.2f;
                canvas.scale(scale, scale, this.bounds.centerX(), this.bounds.centerY());
            } else if( this.animating ){
                int milliSecs = (int) (SystemClock.elapsedRealtime() - this.startTime);

                complete = true;
                // Draw right-left shake
                if (milliSecs < this.offsetAnimator.getTotalDuration()) {
                    // For example, at 60 ms the shake is in segment 0 at fraction 0.5, giving
                    // 0.05. With a 96 px wide handle that shifts it 4.8 px right.
                    float offset = getWidth() * ((Float) this.offsetAnimator.valueAt(milliSecs));
                    canvas.translate(offset, 0.0f);
                    complete = false;
                }

                // Draw size change
                if (milliSecs < this.scaleAnimator.getTotalDuration()) {
                    float scale = (Float) this.scaleAnimator.valueAt(milliSecs);
                    canvas.scale(scale, scale, this.bounds.centerX(), this.bounds.centerY());
                    DragSelectView.this.invalidate();
                } else {
                    if ( complete ){
                        this.hide();
                    } else {
                        DragSelectView.this.invalidate();
                    }
                }
            }

            // The icon bounds sit at the origin, so the canvas is moved to the top-left of the
            // shape.
            canvas.translate(this.bounds.left, this.bounds.top);
            this.icon.draw(canvas);
            canvas.restore();
        }

        /**
         * Linear blend. For example, 1.0 to 1.05 at fraction 0.5 gives 1.025.
         */
        public Float lerp(Float left, Float right, float fraction) {
            return left * (1.0f - fraction) + right * fraction;
        }

        /**
         * Places the icon at the origin with its intrinsic size; the shape's own bounds are set
         * separately by setHandleDrawable.
         */
        public void setIcon(Drawable drawable) {
            this.icon = drawable;
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        /**
         * Restarts the hint timeline from now and requests a frame to start it.
         */
        public void show() {
            this.animating = true;
            this.startTime = SystemClock.elapsedRealtime();
            DragSelectView.this.invalidate();
        }

        /**
         * Only stops the hint and does not redraw; the next frame draws the handle without hint
         * transforms.
         */
        public void hide() {
            this.animating = false;
        }
    }

    /**
     * Drop point with an icon, an optional label, a token reported on trigger, and a group that
     * sets its position.
     */
    public static class DragTarget extends DragShape {
        private Drawable icon;
        private TextView label;
        /**
         * -1 until setToken. layoutTargets tints token 0 one color and any other token another.
         */
        private int token = -1;
        private TargetGroup group = TargetGroup.Undefined;

        /**
         * With iconID 0 the target has no icon and empty bounds, so it can still match in
         * findTargetAt but draws nothing.
         */
        public DragTarget(Resources resources, int iconID) {
            if (iconID != 0) {
                this.icon = resources.getDrawable(iconID, null);
                // SRC_IN makes setTint replace the icon's colors while keeping its shape.
                this.icon.setTintMode(PorterDuff.Mode.SRC_IN);
                this.icon.setBounds(0, 0, this.icon.getIntrinsicWidth(), this.icon.getIntrinsicHeight());
                // Sizes the bounds to the icon so that distance and layout use the icon's size.
                this.shrinkBy(this.icon.getIntrinsicWidth(), this.icon.getIntrinsicHeight());
            }
        }


        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            canvas.translate(this.bounds.left, this.bounds.top);
            if (this.icon != null) {
                this.icon.draw(canvas);
            }
            canvas.restore();
        }

        public TargetGroup getGroup() {
            return this.group;
        }

        public TextView getLabel() {
            return this.label;
        }

        public int getToken() {
            return this.token;
        }

        /**
         * Tints the icon and the label text alike; either may be absent.
         */
        public void setTint(int color) {
            if (this.icon != null) {
                this.icon.setTint(color);
            }
            if (this.label != null) {
                this.label.setTextColor(color);
            }
        }

        public void setGroup(TargetGroup targetGroup) {
            this.group = targetGroup;
        }

        public void setLabel(TextView t) {
            this.label = t;
        }

        public void setToken(int token) {
            // Negative tokens are rejected, so -1 can only mean an unset token.
            if (token < 0) {
                throw new IllegalArgumentException();
            }
            this.token = token;
        }

        @Override
        public String toString() {
            return "DragTarget(" + getCenterX() + "," + getCenterY() + ") token=" + this.token + ", group="
                    + this.group;
        }
    }

    /**
     * Ring of two radial glows clipped to a circle, whose colors follow
     * keyframe animations.
     */
    private class GlowRing implements KeyframeAnimator.Evaluator {
        /**
         * Both glows share one square of side 2 times radius around (x,y), and the clip path trims
         * them to a circle.
         */
        private GradientDrawable leftGlow;
        private GradientDrawable rightGlow;
        private Path clipPath;
        private int radius;
        /**
         * -1 until setCenter, which reset() calls for every ring.
         */
        private int x = -1;
        private int y = -1;
        private boolean active;
        /**
         * With 0, the first start() always passes its guard, because elapsed time far exceeds any
         * timeline.
         */
        private long startTime = 0;
        private KeyframeAnimator colorAnimator;
        private KeyframeAnimator alphaAnimator;

        /**
         * Both animators run on the same timeline: the first array colors the left glow and the
         * second colors the right. The gradient centers sit just outside the right edge (1.1) and
         * the left edge (-0.1) of the shared square.
         */
        public GlowRing(int[] lifecycle, Integer[] alphas, Integer[] colors) {
            this.clipPath = new Path();
            this.alphaAnimator = new KeyframeAnimator(lifecycle, alphas, this);
            this.colorAnimator = new KeyframeAnimator(lifecycle, colors, this);

            this.leftGlow = new GradientDrawable(GradientDrawable.Orientation.TL_BR, null);
            this.leftGlow.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            this.leftGlow.setDither(true);
            this.leftGlow.setGradientCenter(1.1f, 0.5f);

            this.rightGlow = new GradientDrawable(GradientDrawable.Orientation.TL_BR, null);
            this.rightGlow.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            this.rightGlow.setDither(true);
            this.rightGlow.setGradientCenter(-0.1f, 0.5f);
        }

        /**
         * Must follow any change of center or radius, since the bounds and the clip circle both
         * derive from them.
         */
        private void updateBounds() {
            this.leftGlow.setBounds(this.x - this.radius, this.y - this.radius, this.x + this.radius, this.y + this.radius);
            this.rightGlow.setBounds(this.x - this.radius, this.y - this.radius, this.x + this.radius, this.y + this.radius);
            this.clipPath.reset();
            this.clipPath.addCircle(this.x, this.y, this.radius, Path.Direction.CCW);
        }

        @Override
        public Object evaluate(Object leftValue, Object rightValue, float fraction) {
            return this.blendColor((Integer) leftValue, (Integer) rightValue, fraction);
        }

        /**
         * Blends each channel linearly and truncates to int. For example, red 100 to 200 at
         * fraction 0.25 gives 125.
         */
        public Integer blendColor(Integer color1, Integer color2, float fraction) {
            int xred = (int) (Color.red(color1) * (1 - fraction) + Color.red(color2) * fraction);
            int xblue = (int) (Color.blue(color1) * (1 - fraction) + Color.blue(color2) * fraction);
            int xgreen = (int) (Color.green(color1) * (1 - fraction) + Color.green(color2) * fraction);
            int xalpha = (int) (Color.alpha(color1) * (1 - fraction) + Color.alpha(color2) * fraction);
            return Color.argb(xalpha, xred, xgreen, xblue);
        }

        /**
         * Draws nothing when inactive or outside the timeline. While running, it requests a new
         * frame each time, even when both colors are transparent, so the timeline keeps advancing.
         */
        public void draw(Canvas canvas) {
            if ( !this.active ) {
                return;
            }

            int leftColor;
            int rightColor;

            int milliSecs = (int) (SystemClock.elapsedRealtime() - this.startTime);
            // Uses > rather than >=, so a frame at exactly the total duration still draws the last
            // keyframe.
            if (milliSecs > this.alphaAnimator.getTotalDuration() || milliSecs < 0) {
                return;
            } else {
                leftColor = ((Integer) this.alphaAnimator.valueAt(milliSecs)).intValue();
                rightColor = ((Integer) this.colorAnimator.valueAt(milliSecs)).intValue();

                // Skips the gradient and clip work when both colors are fully transparent.
                if (Color.alpha(leftColor) != 0 || Color.alpha(rightColor) != 0) {
                    // Each glow fades from the keyframe color at its center to 0 at its radius.
                    this.leftGlow.setColors(new int[] { leftColor, 0 });
                    this.rightGlow.setColors(new int[] { rightColor, 0 });
                    canvas.save();
                    canvas.clipPath(this.clipPath);
                    this.leftGlow.draw(canvas);
                    this.rightGlow.draw(canvas);
                    canvas.restore();
                }
                DragSelectView.this.invalidate();
            }
        }

        public void setCenter(int x, int y) {
            this.x = x;
            this.y = y;
            this.updateBounds();
        }

        public void setRadius(int r) {
            this.radius = r;
            this.leftGlow.setGradientRadius(r);
            this.rightGlow.setGradientRadius(this.radius);
            this.updateBounds();
        }

        /**
         * Ignored while a run is still in progress, so repeated showHints calls do not restart a
         * ring mid-run.
         */
        public void start() {
            if ( (SystemClock.elapsedRealtime() - this.startTime) < this.alphaAnimator.getTotalDuration() ) {
                return;
            }
            this.active = true;
            this.startTime = SystemClock.elapsedRealtime();
            DragSelectView.this.invalidate();
        }

        /**
         * Zeroing startTime lets the next start() run at once instead of waiting out the old
         * timeline.
         */
        public void reset() {
            this.active = false;
            this.startTime = 0;
        }
    }

    /**
     * Maps elapsed time to a value. Segment i blends values[i] into values[i+1] over durations[i],
     * and the final segment holds the last value.
     */
    private static class KeyframeAnimator {
        private Evaluator evaluator;
        private Object[] values;
        private int[] cumulativeEnds;

        interface Evaluator {
            Object evaluate(Object leftValue, Object rightValue, float fraction);
        }

        public KeyframeAnimator(int[] durations, Object[] values, Evaluator evaluator) {
            // Running sums of the durations. For example, {120,120,120} becomes {120,240,360}.
            this.cumulativeEnds = new int[durations.length];
            int cumulativeTime = 0;
            for (int ii = 0; ii < durations.length; ii++) {
                cumulativeTime += durations[ii];
                this.cumulativeEnds[ii] = cumulativeTime;
            }
            this.values = values;
            this.evaluator = evaluator;
        }

        /**
         * Linear scan for the first segment ending after the given time; times at or past the
         * final end fall to the last segment.
         */
        private int findSegment(int cumulativeTime) {
            for (int ii = 0; ii < this.cumulativeEnds.length; ++ii) {
                if (cumulativeTime < this.cumulativeEnds[ii]) {
                    return ii;
                }
            }
            return this.cumulativeEnds.length - 1;
        }

        /**
         * Requires at least one duration, or the index is -1.
         */
        public int getTotalDuration() {
            return this.cumulativeEnds[this.cumulativeEnds.length - 1];
        }

        /**
         * For example, with ends {120,240,360} and t=180: segment 1, start 120, fraction 60/120 =
         * 0.5, blending values[1] and values[2]. t=300, or any time out of range, gives the last
         * value.
         */
        public Object valueAt(int cumulativeTime) {
            if (cumulativeTime > this.getTotalDuration() || cumulativeTime < 0) {
                return this.values[this.values.length - 1];
            }
            int i = this.findSegment(cumulativeTime);
            if (i == this.cumulativeEnds.length - 1) {
                return this.values[this.values.length - 1];
            }

            int segmentStart = (i == 0) ? 0 : this.cumulativeEnds[i - 1];
            int segmentTime = cumulativeTime - segmentStart;
            int segmentLength = this.cumulativeEnds[i] - segmentStart;
            float fraction = (segmentTime / ((float) segmentLength));
            return this.evaluator.evaluate(this.values[i], this.values[i + 1], fraction);
        }
    }

    /**
     * Clears the pointer id first, so the delayed check sees no drag unless a new one begins. With
     * a target, the listener gets its token and the handle stays on the target until the delayed
     * reset; without one, the handle returns home at once.
     */
    private void finishDrag() {
        Log.i(tag, "finishDrag Width:"+ this.width +", ActiveTarget:" + this.activeTarget + ", X:" + this.handle.getCenterX()+ ", Y:" + this.handle.getCenterY());

        this.activePointerId = -1;
        if (this.activeTarget != null) {
            if (this.triggerListener != null) {
                this.triggerListener.onTrigger2(this, this.activeTarget.getToken());
            }
            // reset after a delay unless a new drag has started meanwhile
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DragSelectView.this.isDragging() == false) {
                        DragSelectView.this.reset();
                    }
                }
            }, FINISH_DRAG_DELAY_MILLIS);
        }else{
            this.reset();
        }
    }

    /**
     * Clearing the target before finishing means a cancelled gesture never fires the listener.
     */
    private void cancelDrag(MotionEvent eventMotion) {
        this.setActiveTarget(null);
        this.finishDrag();
    }

    /**
     * Starts a drag only when none is active and the touch lands within 1.5 handle heights of the
     * handle center. For example, a 96 px handle accepts touches within 144 px. Other fingers are
     * ignored during a drag.
     */
    private void handleDown2(MotionEvent eventMotion) {
        int pointerIndex = eventMotion.getActionIndex();
        float eventX = eventMotion.getX(pointerIndex);
        float eventY = eventMotion.getY(pointerIndex);
        float outwardX = this.handle.getCenterX();
        float outwardY = this.handle.getCenterY();
        double deltaXY = Math.sqrt(Math.pow(eventX - outwardX, 2.0) + Math.pow(eventY - outwardY, 2.0));
        int pointerId = eventMotion.getPointerId(pointerIndex);

        Log.i(tag, "handleDown(" + pointerId + ") eventX:" + eventX + ", eventY:" + eventY);

        if (this.isDragging()==false) {

            if (deltaXY < this.handle.getHeight() * 0.5f * 3.0f) {

                this.activePointerId = pointerId;
                this.startDrag();

                Log.i(tag, "handleDown Touch Handle");
            } else {
                Log.i(tag, "handleDown, not touch on handle");
            }
        } else {
            Log.i(tag, "handleDown, is dragging");
        }
    }

    /**
     * Follows only the pointer that started the drag. Its index is found by id because indices
     * shift as other fingers go down or up.
     */
    private void handleMove(MotionEvent eventMotion) {
        if (this.activePointerId == -1) {
            return;
        }

        int pointerIndex = eventMotion.findPointerIndex(this.activePointerId);
        if (pointerIndex != -1) {
            float eventX = eventMotion.getX(pointerIndex);
            float eventY = eventMotion.getY(pointerIndex);
            // Widens touchBounds so the pointer can reach the centers of outer targets; it only
            // grows. For example, a Negative target centered at x=60 with a 96 px handle pulls
            // left to min(left, 12).
            Iterator iter = this.targets.iterator();
            while (iter.hasNext()) {
                DragTarget dragTarget = (DragTarget) iter.next();
                TargetGroup targetGroup = dragTarget.getGroup();
                if (targetGroup == TargetGroup.Negative) {
                    this.touchBounds.left = (int) Math.min(this.touchBounds.left, dragTarget.getCenterX() - (this.handle.getWidth() / 2.0f));
                } else if (targetGroup == TargetGroup.Positive) {
                    this.touchBounds.right = (int) Math.max(this.touchBounds.right, dragTarget.getCenterX() + (this.handle.getWidth() / 2.0f));
                }
            }

            // Clamps the pointer into touchBounds before hit-testing, so hits and positions never
            // use points outside the bar.
            eventX = (eventX < this.touchBounds.left) ? this.touchBounds.left : eventX;
            eventX = (eventX > this.touchBounds.right) ? this.touchBounds.right : eventX;
            eventY = (eventY < this.touchBounds.top) ? this.touchBounds.top : eventY;
            eventY = (eventY > this.touchBounds.bottom) ? this.touchBounds.bottom : eventY;

            // Snaps the handle to a matched target's center; otherwise it follows the clamped
            // pointer.
            DragTarget targetNear = this.findTargetAt(eventX, eventY);
            this.setActiveTarget(targetNear);
            if (targetNear != null) {
                this.moveTo(targetNear.getCenterX(), targetNear.getCenterY());
            } else {
                this.moveTo(eventX, eventY);
            }
        }
    }

    /**
     * Only the lifting of the dragging pointer ends the drag; other fingers lifting are ignored.
     */
    private void handleUp2(MotionEvent eventMotion) {
        int pointerIndex = eventMotion.getActionIndex();
        float eventX = eventMotion.getX(pointerIndex);
        float eventY = eventMotion.getY(pointerIndex);
        int pointerId = eventMotion.getPointerId(pointerIndex);

        Log.i(tag, "handleUp(" + pointerId + ") eventX:" + eventX + ", eventY:" + eventY);

        if ( pointerId == this.activePointerId ){
            this.finishDrag();
        }
    }

    private boolean isDragging() {
        return activePointerId != -1;
    }

    /**
     * A repeated destination is ignored. A glide already running keeps its timing and only changes
     * its destination.
     */
    private void moveTo(float x, float y) {
        if (this.targetX == x && this.targetY == y) {
            return;
        }

        this.targetX = x;
        this.targetY = y;

        if (!this.animating) {
            this.animStartTime = SystemClock.elapsedRealtime();
            this.animating = true;
        }
        this.invalidate();
    }

    /**
     * Recenters the rings, clears the target and places the handle at the resting point directly,
     * with no glide.
     */
    private void reset() {
        Iterator itor = this.bars.iterator();
        while (itor.hasNext()) {
            ((GlowRing) itor.next()).setCenter(this.centerX, this.bottomY);
        }
        this.setActiveTarget(null);
        this.targetY = this.bottomY;
        this.targetX = this.centerX;
        this.animating = false;
        this.setHandlePosition(this.targetX, this.targetY);
    }

    private void setHandlePosition(float x, float y) {
        this.handle.moveCenterTo(x, y);
        this.invalidate();
    }

    /**
     * Returns early when the target is unchanged, so vibration fires only on a real change. The
     * handle's active flag mirrors whether any target is active.
     */
    private void setActiveTarget(DragTarget target) {
        if (target == this.activeTarget) {
            return;
        }

        Log.i(tag, "setActiveTarget=" + target);
        DragTarget targetOld = this.activeTarget;
        if (targetOld != null) {
            targetOld.setActive(false);
        }
        this.activeTarget = target;
        if (this.activeTarget != null) {
            this.activeTarget.setActive(true);
            this.handle.setActive(true);
            this.vibrate();
        } else {
            this.handle.setActive(false);
        }
    }

    /**
     * Returns the first target in list order that passes either test. The first test is a distance
     * below the target height plus half the handle height. The second is being at or past the line
     * one target height inside a side target, at any y. For example, a Positive target at x=900
     * with height 80 matches any x ≥ 820.
     */
    private DragTarget findTargetAt(float x, float y) {
        Iterator itor = this.targets.iterator();
        while (itor.hasNext()) {
            DragTarget target = (DragTarget) itor.next();
            float distanceTo = target.distanceTo(x, y);
            if (distanceTo < target.getHeight() + this.handle.getHeight() / 2.0f) {
                return target;
            }
            if (target.getGroup() == TargetGroup.Positive) {
                if (x >= target.getCenterX() - target.getHeight()) {
                    return target;
                }
            } else if (target.getGroup() == TargetGroup.Negative && x <= target.getCenterX() + target.getHeight()) {
                return target;
            }
        }
        return null;
    }

    /**
     * Does nothing when setVibrateDuration left no vibrator.
     */
    private void vibrate() {
        if (this.vibrator != null) {
            this.vibrator.vibrate(this.vibrateDuration);
        }
    }

    /**
     * Shows the label and pads both of its sides equally. The padding is half the target width
     * plus a padding dimension, minus half the capped text width. For example, (80/2 + 20) - 40/2
     * gives 40. The target is not positioned until layoutTargets runs.
     */
    public void addTarget(DragTarget target, TargetGroup targetGroup) {
        target.setGroup(targetGroup);
        TextView label = target.getLabel();
        if (label != null) {
            label.setVisibility(View.VISIBLE);
            float dimensionPixelOffset = target.getWidth() / 2.0f + getContext().getResources().getDimensionPixelOffset(R.dimen.asus_answer_drag_bar_padding_horizontal);
            Paint paint = new Paint();
            paint.setTextSize(label.getTextSize());
            String text = label.getText().toString();
            int paddingRelative = (int) (dimensionPixelOffset - (Math.min(paint.measureText(text, 0, text.length()), (float) getContext().getResources().getDimensionPixelOffset(R.dimen.asus_answer_target_text_max_width))) / 2.0f);
            label.setPaddingRelative(paddingRelative, 0, paddingRelative, 0);
        }
        this.targets.add(target);
    }

    /**
     * Labels are hidden before the list is cleared, since afterwards they can no longer be
     * reached.
     */
    public void removeAllTargets() {
        int ii = 0;
        for (; ii < this.targets.size(); ii++) {
            TextView label = ((DragTarget) this.targets.get(ii)).getLabel();
            if (label != null) {
                label.setVisibility(View.GONE);
            }
        }
        this.targets.clear();
        this.reset();
    }

    /**
     * Hints run only when idle and no target is active; each ring ignores a restart while its own
     * run is in progress.
     */
    public void showHints() {
        if (!this.isDragging() && this.activeTarget == null) {
            Iterator itor = this.bars.iterator();
            while (itor.hasNext()) {
                ((GlowRing) itor.next()).start();
            }
            this.handle.show();
        }
    }

    /**
     * The handle size comes from iDrawable for both width and height, not from the drawable. It is
     * kept around the current center and drives measurement, the grab radius and touchBounds.
     */
    public void setHandleDrawable(Drawable drawable, int iDrawable) {
        this.handle.setIcon(drawable);
        this.handle.shrinkBy(iDrawable, iDrawable);
    }

    /**
     * Advances the glide by speed times the time since the last frame, then draws the rings, the
     * handle and the targets, with the targets on top. For example, at 4.5 px per ms and 16 ms the
     * step is 72 px. If no more than 72 px remain, the handle snaps to the destination; otherwise
     * it moves that fraction of the remaining vector.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.animating) {
            float distanceTo = this.handle.distanceTo(this.targetX, this.targetY);
            float elapsedRealtime = this.handleSpeed * (SystemClock.elapsedRealtime() - this.animStartTime);
            if (distanceTo <= elapsedRealtime) {
                this.setHandlePosition(this.targetX, this.targetY);
                this.animating = false;
            } else {
                float ratio = (elapsedRealtime / distanceTo);
                float newFakeX = this.handle.getCenterX() + ((this.targetX - this.handle.getCenterX()) * ratio);
                float newFakeY = this.handle.getCenterY() + ((this.targetY - this.handle.getCenterY()) * ratio);
                this.animStartTime = SystemClock.elapsedRealtime();
                this.setHandlePosition(newFakeX, newFakeY);
            }
        }
        Iterator itor = this.bars.iterator();
        while (itor.hasNext()) {
            ((GlowRing) itor.next()).draw(canvas);
        }
        this.handle.draw(canvas);
        itor = this.targets.iterator();
        while (itor.hasNext()) {
            ((DragTarget) itor.next()).draw(canvas);
        }
    }

    /**
     * Under touch exploration, hover actions are rewritten as down, move or up and run through
     * onTouchEvent, so one finger can drag. The original action is restored before super sees the
     * event, and the method always reports the event handled.
     */
    @Override
    public boolean onHoverEvent(MotionEvent eventMotion) {
        if (((AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE)).isTouchExplorationEnabled()) {
            int action = eventMotion.getAction();
            switch (action) {
            case MotionEvent.ACTION_HOVER_ENTER:
                eventMotion.setAction(MotionEvent.ACTION_DOWN);
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                eventMotion.setAction(MotionEvent.ACTION_MOVE);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                eventMotion.setAction(MotionEvent.ACTION_UP);
                break;
            }
            this.onTouchEvent(eventMotion);
            eventMotion.setAction(action);
        }
        super.onHoverEvent(eventMotion);
        return true;
    }

    /**
     * Without an exact spec, the view is three handle widths wide and one handle high. For
     * example, a 96 px handle gives 288 by 96.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int width = (widthMode != View.MeasureSpec.EXACTLY) ? ((int) (this.handle.getWidth() * 3.0f)) : widthSize;
        int height = (heightMode != View.MeasureSpec.EXACTLY) ? ((int) this.handle.getHeight()) : heightSize;
        setMeasuredDimension(width, height);
    }

    /**
     * Sets the resting point to the horizontal middle of the padded area at its bottom edge.
     * touchBounds is a bar-sized box around that point, inset by half the handle. For example, a
     * 600 px bar, a 96 px handle and centerX 540 give x from 288 to 792.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        this.width = w;
        this.height = h;
        this.centerX = (this.width - this.getPaddingStart() - this.getPaddingEnd()) / 2 + this.getPaddingStart();
        this.bottomY = this.height - this.getPaddingBottom();
        float width = this.getResources().getDimensionPixelOffset(R.dimen.asus_answer_drag_bar_width);
        float height = this.getResources().getDimensionPixelOffset(R.dimen.asus_answer_drag_bar_height); 
        float maxX = this.centerX + (width / 2.0f) - (this.handle.getWidth() / 2.0f);
        float minX = this.centerX - (width / 2.0f) + (this.handle.getWidth() / 2.0f);
        float maxY = this.bottomY + (height / 2.0f) - (this.handle.getHeight() / 2.0f);
        float minY = this.bottomY - (height / 2.0f) + (this.handle.getHeight() / 2.0f);
        this.touchBounds = new Rect((int) minX, (int) minY, (int) maxX, (int) maxY);
        this.layoutTargets();
        this.reset();
    }

    /**
     * On down, handleMove runs right after the grab so the handle snaps at once. On up and cancel,
     * it runs first so the final target is settled before the drag ends. Other actions go to
     * super, and false is returned only when super returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent eventMotion) {
        switch (eventMotion.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            this.handleDown2(eventMotion);
            this.handleMove(eventMotion);
            break;
        case MotionEvent.ACTION_MOVE:
            this.handleMove(eventMotion);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            this.handleMove(eventMotion);
            this.handleUp2(eventMotion);
            break;
        case MotionEvent.ACTION_CANCEL:
            this.handleMove(eventMotion);
            this.cancelDrag(eventMotion);
            break;
        default: {
                if (!super.onTouchEvent(eventMotion)) {
                    return false;
                }
            }
            break;
        }

        return true;
    }

    /**
     * Rebuilds the glow rings, one per bar, with radii growing by a fixed step.
     * This clears any existing rings.
     *
     * @param numberOfBars the number of rings
     * @param innerRadius the radius of the innermost ring
     * @param numberOfSteps the radius increment between consecutive rings
     */
    public void setupBars(int numberOfBars, int innerRadius, int numberOfSteps) {
        int ii;
        this.resetBars();
        this.bars.clear();
        // Each ring gets numberOfBars+2 keyframes of 180 ms and is bright at keyframes ii and
        // ii+1, so the lit band moves outward ring by ring. For example, 3 bars give 5 keyframes
        // and 900 ms.
        for (ii = 0; ii < numberOfBars; ii++) {
            Integer[] alphas = new Integer[numberOfBars + 2];
            Integer[] colors = new Integer[numberOfBars + 2];
            int[] lifecycle = new int[numberOfBars + 2];

            // setup concentric glow animation
            for (int jj = 0; jj < numberOfBars + 2; jj++) {
                lifecycle[jj] = 180;
                alphas[jj] = (jj == ii || jj == ii + 1) ? BRIGHT_LARGE : QUIET_LARGE;
                colors[jj] = (jj == ii || jj == ii + 1) ? BRIGHT_SMALL : QUIET_SMALL;
            }

            // In right-to-left layouts the two arrays swap, so the left and right glows exchange
            // palettes.
            if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                Integer[] xyz = alphas;
                alphas = colors;
                colors = xyz;
            }
            final GlowRing glowRing = new GlowRing(lifecycle, alphas, colors);
            // New rings have no center until the next reset(), which moves every ring to the
            // resting point.
            glowRing.setRadius(innerRadius + (ii * numberOfSteps));
            this.bars.add(glowRing);
        }
    }

    /**
     * A drag stops every ring and the handle hint so they do not play under the finger.
     */
    public void startDrag() {
        this.resetBars();
        this.handle.hide();
    }

    public void resetBars() {
        Iterator itor = this.bars.iterator();
        while (itor.hasNext()) {
            ((GlowRing) itor.next()).reset();
        }
    }

    public void setOnTriggerListener(OnTriggerListener triggerListener) {
        this.triggerListener = triggerListener;
    }

    /**
     * Stores the duration but keeps or obtains a vibrator only when the duration is above 0,
     * VIBRATE is granted, the view is not in edit mode and the hardware exists. Otherwise it drops
     * the vibrator, so vibrate() does nothing.
     */
    public void setVibrateDuration(int duration) {
        boolean vibe = duration > 0;
        this.vibrateDuration = duration;
        if (this.getContext().checkSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
           vibe = false;
        }
        if ((!this.isInEditMode()) && vibe) {
            if (this.vibrator == null) {
                this.vibrator = (Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (this.vibrator != null && !this.vibrator.hasVibrator()) {
                    this.vibrator = null;
                }
            }
        } else {
            this.vibrator = null;
        }
    }

    /**
     * Places and tints targets by group. Negative goes to the left padding edge and Positive to
     * the right, both on the bottom line at resting height. Neutral is centered at the top padding
     * line, and Undefined targets are left untouched.
     */
    public void layoutTargets() {
        Iterator itor = this.targets.iterator();
        while (itor.hasNext()) {
            DragTarget target = (DragTarget) itor.next();
            TargetGroup group = target.getGroup();
            if (group == TargetGroup.Negative) {
                float targetCenterX = this.getPaddingStart() + target.getWidth() / 2.0f;
                float targetCenterY = this.height - this.getPaddingBottom();
                target.setTint(getResources().getColor((target.token == 0 ? R.color.dismiss : R.color.snooze)));
                target.moveCenterTo(targetCenterX, targetCenterY);
            } else if (target.getGroup() == TargetGroup.Positive) {
                float targetCenterX = this.width - this.getPaddingEnd() - target.getWidth() / 2.0f;
                float targetCenterY = this.height - this.getPaddingBottom();
                target.setTint(getResources().getColor((target.token == 0 ? R.color.dismiss : R.color.snooze)));
                target.moveCenterTo(targetCenterX, targetCenterY);
            } else if (target.getGroup() == TargetGroup.Neutral) {
                int targetCenterX = (this.width - this.getPaddingStart() - this.getPaddingEnd()) / 2 + this.getPaddingStart();
                int targetCenterY = this.getPaddingTop();
                target.setTint(QUIET_COLOR);
                target.moveCenterTo(targetCenterX, targetCenterY);
            }
        }
    }

    /**
     * Receives the token of the target the handle sat on when the drag ended.
     */
    public interface OnTriggerListener {
        void onTrigger2(View view, int token);
    }
}
