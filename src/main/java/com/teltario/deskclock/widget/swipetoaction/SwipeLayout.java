/*
 * A card layout whose child content_layout slides sideways to reveal an action icon on the left or
 * the right. onTouchEvent sends each touch to handleMove, which tells vertical from horizontal
 * movement, shifts the content's translationX up to 1.4 × openedLength either way, and marks a
 * side as opened once the content passes half of openedLength. On up, cancel or pointer up,
 * finishSwipe snaps the content to ±openedLength or 0 with an animation and tells the
 * OnSwipeChangedListener. applyOffset moves the content and scales the icon on the exposed side.
 * onLayout looks up the child views and builds their animators, which is when the stored click
 * listeners are attached.
 */
package com.teltario.deskclock.widget.swipetoaction;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.alarm.util.DeviceUtil;
import app.theme.ThemeHelper;
import app.theme.TintManager;

import com.teltario.deskclock.R;

public class SwipeLayout extends RelativeLayout {
    private static String logTag = DeviceUtil.logPrefix + "SwipeToAction.SwipeLayout";
    /**
     * Static, so every constructor rewrites it and all instances use the values read last;
     * openedLength 200 gives maxSwipeDistance 280.
     */
    private static int openedLength;
    private static int maxSwipeDistance;
    private static int touchSlop;
    private ViewGroup contentLayout;
    private ImageView leftActionIcon;
    private ImageView rightActionIcon;
    private View.OnClickListener contentClickListener;
    private View.OnClickListener leftActionClickListener;
    private View.OnClickListener rightActionClickListener;
    private OnSwipeChangedListener swipeChangedListener;
    private GestureDetector gestureDetector;
    private float downRawX;
    private float downRawY;
    private boolean isMoving = false;
    private boolean canSwipe = true;
    private boolean isLeftOpened = false;
    private boolean isRightOpened = false;
    /**
     * The content's translation at the down event, so a swipe that starts on an already opened
     * card continues from its offset.
     */
    private float downTransitionX;
    /**
     * Set again by handleMove on every move, so dragging back within touchSlop of the down point
     * clears it.
     */
    private boolean swipeStarted = false;
    private ObjectAnimator contentTranslationAnimator;
    private ObjectAnimator leftScaleXAnimator;
    private ObjectAnimator leftScaleYAnimator;
    private ObjectAnimator rightScaleXAnimator;
    private ObjectAnimator rightScaleYAnimator;

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources resources = context.getResources();
        openedLength = resources.getDimensionPixelOffset(R.dimen.card_view_item_swipe_opened_length);
        maxSwipeDistance = (int) (openedLength * 1.4);
        gestureDetector = new GestureDetector(context, new TapListener());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Lets the shifted content and the scaled icons draw outside this layout's bounds.
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * reach forces the snap even when swiping is disabled or no swipe has started;
     * resetToNotSwiped uses it. Without a swipe, the content returns to 0, and callOnClick runs if
     * no movement was recorded.
     */
    private void finishSwipe(boolean showAnimation, boolean reach) {
        if (DeviceUtil.debug) {
            Log.d(logTag, "handleCancel showAnimation " + showAnimation + ", mCanSwipe " + this.canSwipe);
            Log.d(logTag, "handleCancel mIsLeftOpened " + this.isLeftOpened + ", mIsRightOpened " + this.isRightOpened);
        }

        // With swiping disabled and reach false, the call leaves all state as it is.
        if (this.canSwipe || reach) {
            if (this.swipeStarted || reach) {
                if (this.contentLayout != null) {
                    float translation = 0.0F;
                    // With openedLength 200, an open left side snaps to 200 and an open right side
                    // to -200; anything else snaps to 0.
                    if (this.isLeftOpened) {
                        translation = (float) openedLength;
                        if (this.swipeChangedListener != null) {
                            this.swipeChangedListener.onSwipeOpened(this);
                        }
                    } else if (this.isRightOpened) {
                        translation = (float) (-openedLength);
                        if (this.swipeChangedListener != null) {
                            this.swipeChangedListener.onSwipeOpened(this);
                        }
                    } else if (this.swipeChangedListener != null) {
                        this.swipeChangedListener.onSwipeReset(this);
                    }

                    this.applyOffset(translation, showAnimation);
                }

                // Each icon accepts clicks only while its side is open.
                if (this.leftActionIcon != null) {
                    this.leftActionIcon.setClickable(this.isLeftOpened);
                }

                if (this.rightActionIcon != null) {
                    this.rightActionIcon.setClickable(this.isRightOpened);
                }

                this.isMoving = false;
                this.swipeStarted = false;
            } else {
                if (this.contentLayout != null && this.contentLayout.getTranslationX() != 0.0F) {
                    this.applyOffset(0.0F, showAnimation);
                }

                if (!this.isMoving) {
                    this.callOnClick();
                }

                // No swipe took place, so both sides count as closed.
                this.isRightOpened = false;
                this.isLeftOpened = false;
                this.isMoving = false;
            }
        }
    }

    /**
     * Raw screen coordinates are used because moving the content would shift local coordinates in
     * the middle of the gesture.
     */
    private void recordDownPosition(MotionEvent event) {
        this.downRawX = event.getRawX();
        this.downRawY = event.getRawY();
        if (this.contentLayout != null) {
            this.downTransitionX = this.contentLayout.getTranslationX();
        }
    }

    private void handleMove(MotionEvent event) {
        if (this.canSwipe && this.contentLayout != null) {
            float xValue = event.getRawX();
            float yValue = event.getRawY();
            float distanceX = xValue - this.downRawX;
            float distanceY = yValue - this.downRawY;
            // A mostly vertical move before any horizontal drag lets the parents intercept again,
            // so the list can scroll.
            if (Math.abs(distanceX) < Math.abs(distanceY) && !this.isMoving) {
                if (DeviceUtil.debug) {
                    Log.d(logTag, "Move vertical");
                }

                this.contentLayout.requestDisallowInterceptTouchEvent(false);
            } else {
                if (DeviceUtil.debug) {
                    Log.d(logTag, "Move horizontal, mDownTransitionX = " + this.downTransitionX + ", deltaX = " + distanceX);
                }

                // Asks the parents not to intercept, so the list does not take over a horizontal
                // swipe.
                this.contentLayout.requestDisallowInterceptTouchEvent(true);
                this.swipeStarted = Math.abs(distanceX) > (float) touchSlop;
                if (this.swipeStarted) {
                    if (distanceX < 0.0F) {
                        // touchSlop is added back so the content starts at its down offset when
                        // the slop is crossed: with slop 16, down offset 0 and dx -100 the offset
                        // is -84, and it is clamped at -maxSwipeDistance.
                        this.applyOffset(Math.max(this.downTransitionX + distanceX + (float) touchSlop, (float) (-maxSwipeDistance)), false);
                        this.isMoving = true;
                    } else if (distanceX > 0.0F) {
                        this.applyOffset(Math.min(this.downTransitionX + distanceX - (float) touchSlop, (float) maxSwipeDistance), false);
                        this.isMoving = true;
                    }

                    if (this.swipeChangedListener != null && distanceX != 0.0F) {
                        this.swipeChangedListener.onSwipeMoved(this);
                    }

                    // A side counts as opened once the content passes half of the opened length
                    if (distanceX != 0.0F) {
                        // Both flags use integer half of openedLength and the offset as drawn
                        // above. With openedLength 200, the left side opens once it passes 100.
                        float offset = this.downTransitionX + distanceX - Math.signum(distanceX) * (float) touchSlop;
                        // Between -openedLength/2 and openedLength/2 both flags are false, and
                        // finishSwipe turns that into a reset to 0.
                        this.isLeftOpened = offset > openedLength / 2;
                        this.isRightOpened = offset < -openedLength / 2;
                    }
                }
            }
        }

    }

    /**
     * The animated path needs the animators that onLayout builds; the direct path cancels any
     * running animation first so it can't overwrite the new offset.
     */
    private void applyOffset(float offset, boolean showAnimation) {
        if (showAnimation && this.contentTranslationAnimator != null) {
            this.contentTranslationAnimator.cancel();
            this.contentTranslationAnimator.setFloatValues(new float[]{offset});
            this.contentTranslationAnimator.start();
        } else if (this.contentLayout != null) {
            if (this.contentTranslationAnimator != null) {
                this.contentTranslationAnimator.cancel();
            }

            this.contentLayout.setTranslationX(offset);
        }

        // The icon scale grows with the offset and is capped at 1.2: with openedLength 200, offset
        // 100 gives 0.5 and offset 280 gives 1.2.
        float alpha = Math.min(Math.abs(offset) / (float) openedLength, 1.2F);
        // A positive offset scales only the left icon and a negative one only the right; offset 0
        // sets both, so a reset shrinks both to 0.
        if (offset >= 0.0F) {
            if (showAnimation && this.leftScaleXAnimator != null && this.leftScaleYAnimator != null) {
                this.leftScaleXAnimator.cancel();
                this.leftScaleXAnimator.setFloatValues(new float[]{alpha});
                this.leftScaleXAnimator.start();
                this.leftScaleYAnimator.cancel();
                this.leftScaleYAnimator.setFloatValues(new float[]{alpha});
                this.leftScaleYAnimator.start();
            } else if (this.leftActionIcon != null) {
                if (this.leftScaleXAnimator != null) {
                    this.leftScaleXAnimator.cancel();
                }

                if (this.leftScaleYAnimator != null) {
                    this.leftScaleYAnimator.cancel();
                }

                this.leftActionIcon.setScaleX(alpha);
                this.leftActionIcon.setScaleY(alpha);
            }
        }

        if (offset <= 0.0F) {
            if (showAnimation && this.rightScaleXAnimator != null && this.rightScaleYAnimator != null) {
                this.rightScaleXAnimator.cancel();
                this.rightScaleXAnimator.setFloatValues(new float[]{alpha});
                this.rightScaleXAnimator.start();
                this.rightScaleYAnimator.cancel();
                this.rightScaleYAnimator.setFloatValues(new float[]{alpha});
                this.rightScaleYAnimator.start();
            } else if (this.rightActionIcon != null) {
                if (this.rightScaleXAnimator != null) {
                    this.rightScaleXAnimator.cancel();
                }

                if (this.rightScaleYAnimator != null) {
                    this.rightScaleYAnimator.cancel();
                }

                this.rightActionIcon.setScaleX(alpha);
                this.rightActionIcon.setScaleY(alpha);
            }
        }

    }

    /**
     * Also true in the middle of a drag, because isMoving is set as soon as the content moves.
     */
    public boolean isOpened() {
        return this.isMoving || this.isRightOpened || this.isLeftOpened;
    }

    /**
     * Clears both sides, then snaps the content to 0 and calls onSwipeReset, even when swiping is
     * disabled.
     */
    public void resetToNotSwiped(boolean showAnimation) {
        if (DeviceUtil.debug) {
            Log.d(logTag, "resetToNotSwiped, showAnimation = " + showAnimation);
        }

        this.isLeftOpened = false;
        this.isRightOpened = false;
        this.finishSwipe(showAnimation, true);
    }

    /**
     * Runs on every layout, so views are looked up and animators rebuilt each time; the setters
     * keep the listeners so they can be attached here.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.contentLayout = (ViewGroup) this.findViewById(R.id.content_layout);
        if (this.contentLayout != null) {
            // The start value 0 is a placeholder; applyOffset sets the real target before each
            // start.
            this.contentTranslationAnimator = ObjectAnimator.ofFloat(this.contentLayout, View.TRANSLATION_X, new float[]{0.0F});
            this.contentTranslationAnimator.setDuration(250L);
        }

        this.leftActionIcon = (ImageView) this.findViewById(R.id.action_icon_left);
        if (this.leftActionIcon != null) {
            // The icons are tinted with the theme's background colour.
            TintManager.tintDrawable(leftActionIcon.getDrawable(), ThemeHelper.getBackgroundColor());
            this.leftActionIcon.setOnClickListener(this.leftActionClickListener);
            this.leftActionIcon.setClickable(this.isLeftOpened);
            this.leftScaleXAnimator = ObjectAnimator.ofFloat(this.leftActionIcon, View.SCALE_X, new float[]{1.0F});
            this.leftScaleXAnimator.setDuration(250L);
            this.leftScaleYAnimator = ObjectAnimator.ofFloat(this.leftActionIcon, View.SCALE_Y, new float[]{1.0F});
            this.leftScaleYAnimator.setDuration(250L);
        }

        this.rightActionIcon = (ImageView) this.findViewById(R.id.action_icon_right);
        if (this.rightActionIcon != null) {
            TintManager.tintDrawable(rightActionIcon.getDrawable(), ThemeHelper.getBackgroundColor());
            this.rightActionIcon.setOnClickListener(this.rightActionClickListener);
            this.rightActionIcon.setClickable(this.isRightOpened);
            this.rightScaleXAnimator = ObjectAnimator.ofFloat(this.rightActionIcon, View.SCALE_X, new float[]{1.0F});
            this.rightScaleXAnimator.setDuration(250L);
            this.rightScaleYAnimator = ObjectAnimator.ofFloat(this.rightActionIcon, View.SCALE_Y, new float[]{1.0F});
            this.rightScaleYAnimator.setDuration(250L);
        }

    }

    /**
     * The gesture detector sees every event first, so single taps reach contentClickListener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.handleMove(event);
                this.finishSwipe(true, false);
                break;
            case MotionEvent.ACTION_MOVE:
                this.handleMove(event);
                break;
            // On down, the deltas are 0 and handleMove takes the horizontal branch, so the parents
            // are asked not to intercept until a move proves vertical. A second pointer going down
            // resets the down point.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                this.recordDownPosition(event);
                this.handleMove(event);
                break;
            // A lifting pointer ends the swipe the same way a full release does.
            case MotionEvent.ACTION_POINTER_UP:
                this.handleMove(event);
                this.finishSwipe(true, false);
                break;
            default:
                // Any other action goes to the base class, and the method returns false if the
                // base class does not handle it.
                if (!super.onTouchEvent(event)) {
                    return false;
                }
        }

        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * When false, handleMove ignores input and finishSwipe acts only when called with reach true.
     */
    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    /**
     * Stored without calling the base method, so the listener is reached only through TapListener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.contentClickListener = clickListener;
    }

    /**
     * Kept so that onLayout can attach it to an icon found later; it is also set now if the icon
     * already exists.
     */
    public void setOnLeftActionClickListener(View.OnClickListener clickListener) {
        this.leftActionClickListener = clickListener;
        if (this.leftActionIcon != null) {
            this.leftActionIcon.setOnClickListener(clickListener);
        }

    }

    public void setOnRightActionClickListener(View.OnClickListener clickListener) {
        this.rightActionClickListener = clickListener;
        if (this.rightActionIcon != null) {
            this.rightActionIcon.setOnClickListener(clickListener);
        }

    }

    public void setOnSwipeChangedListener(OnSwipeChangedListener listener) {
        this.swipeChangedListener = listener;
    }

    /**
     * Sends a single tap to contentClickListener with this layout as the clicked view, and reports
     * the tap as handled.
     */
    class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (contentClickListener != null) {
                contentClickListener.onClick(SwipeLayout.this);
            }

            return true;
        }
    }

    /**
     * onSwipeMoved fires on each move past the slop; onSwipeOpened and onSwipeReset come from
     * finishSwipe.
     */
    public interface OnSwipeChangedListener {
        void onSwipeMoved(SwipeLayout swipeLayout);

        void onSwipeReset(SwipeLayout swipeLayout);

        void onSwipeOpened(SwipeLayout swipeLayout);
    }
}
