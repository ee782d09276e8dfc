/*
 * Animates group expand and collapse in an expandable list by swapping a group's real children for
 * one holder row. The list methods decide whether a group may animate and mark it in the adapter.
 * The adapter then reports a single child, builds a vertical holder filled with all the real
 * children and runs a height animator. When the animator ends, the adapter clears the mark,
 * finishes a pending collapse through its listView back-reference, and refreshes the list so the
 * real children return.
 */
package com.teltario.deskclock.widget.animatedExpandableListView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * An ExpandableListView whose groups open and close with an animation. While a group animates,
 * its children are drawn as one row that holds them all and grows or shrinks in height.
 * The adapter must extend {@link AnimatedAdapter}.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 300;

    private AnimatedAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter type throws ClassCastException here; the back-reference lets the
        // adapter finish a collapse once its animation ends.
        this.adapter = (AnimatedAdapter) adapter;
        this.adapter.listView = this;
    }

    /** Expands the group, animating its children in when the group row is on screen. */
    public boolean expandGroupWithAnimation(int groupPosition) {
        int flatPosition = getFlatListPosition(getPackedPositionForGroup(groupPosition));
        // There is no animation when the group is already open, is not in the flat list, is below
        // the last visible row or has no children; it simply expands.
        if (isGroupExpanded(groupPosition) || flatPosition == INVALID_POSITION
                || flatPosition > getLastVisiblePosition()
                || adapter.getRealChildrenCount(groupPosition) == 0) {
            return expandGroup(groupPosition);
        }
        // The group is marked before expandGroup, so the list's first child query already sees one
        // holder child growing from zero height.
        adapter.startAnimation(groupPosition, true);
        return expandGroup(groupPosition);
    }

    /** Collapses the group, animating its children out when they are on screen. */
    public boolean collapseGroupWithAnimation(int groupPosition) {
        int flatPosition = getFlatListPosition(getPackedPositionForGroup(groupPosition));
        // Animates only when the group row lies between the first visible row and the row before
        // the last visible one; otherwise it collapses at once.
        if (!isGroupExpanded(groupPosition) || flatPosition == INVALID_POSITION
                || flatPosition < getFirstVisiblePosition() || flatPosition >= getLastVisiblePosition()
                || adapter.getRealChildrenCount(groupPosition) == 0) {
            return collapseGroup(groupPosition);
        }
        // The group stays expanded while the holder shrinks, and collapseGroup runs in
        // onAnimationEnd; returning true reports that the collapse has begun.
        adapter.startAnimation(groupPosition, false);
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Adapter for the animated list: subclasses give the real children; while a group animates,
     * it has a single child, the holder of all real children.
     */
    public static abstract class AnimatedAdapter extends BaseExpandableListAdapter {
        private static final int REAL_CHILD_TYPE = 0;
        private static final int HOLDER_TYPE = 1;

        /** Groups that animate: true while expanding, false while collapsing. */
        private final SparseArray<Boolean> animating = new SparseArray<>();
        /** The row that holds an animating group's children, built once per animation. */
        private final SparseArray<View> holders = new SparseArray<>();
        /**
         * Set by setAdapter; while it is null, a finished collapse animation does not collapse the
         * group.
         */
        private AnimatedExpandableListView listView;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        public boolean isGroupAnimating(int groupPosition) {
            return animating.get(groupPosition) != null;
        }

        private void startAnimation(int groupPosition, boolean expanding) {
            // Drops any holder from an earlier animation, so getChildView builds a fresh one in
            // the new direction.
            animating.put(groupPosition, expanding);
            holders.remove(groupPosition);
        }

        private void stopAnimation(int groupPosition) {
            animating.remove(groupPosition);
            holders.remove(groupPosition);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            // Final so that subclasses can't break the one-child rule; subclasses give their
            // counts through getRealChildrenCount.
            return isGroupAnimating(groupPosition) ? 1 : getRealChildrenCount(groupPosition);
        }

        @Override
        public int getChildTypeCount() {
            // Two types keep the list from recycling a holder as a real child's convertView, or
            // the reverse.
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return isGroupAnimating(groupPosition) ? HOLDER_TYPE : REAL_CHILD_TYPE;
        }

        @Override
        public final View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            if (!isGroupAnimating(groupPosition)) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }
            // The list asks for the child on each layout pass during the animation; returning the
            // cached holder keeps one animator per animation instead of restarting it.
            if (holders.get(groupPosition) != null) {
                return holders.get(groupPosition);
            }
            final boolean expanding = animating.get(groupPosition);
            final LinearLayout holder = new LinearLayout(parent.getContext());
            holder.setOrientation(LinearLayout.VERTICAL);
            // Each child is measured at the list's exact width and an unbounded height to add up
            // the height the group will fill; for example, children of 48, 48 and 60 px give
            // totalHeight 156, so expanding animates 0 to 156 and collapsing 156 to 0.
            int widthSpec = MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int totalHeight = 0;
            int count = getRealChildrenCount(groupPosition);
            for (int i = 0; i < count; i++) {
                // convertView is null, so every child is a new view owned by the holder; only the
                // last one is flagged isLastChild.
                View child = getRealChildView(groupPosition, i, i == count - 1, null, holder);
                // Children without layout params get full width and wrapped height, so that
                // measure and the holder have params to use.
                if (child.getLayoutParams() == null) {
                    child.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                child.measure(widthSpec, heightSpec);
                totalHeight += child.getMeasuredHeight();
                holder.addView(child);
            }
            final int startHeight = expanding ? 0 : totalHeight;
            final int endHeight = expanding ? totalHeight : 0;
            // The height is held at 1 px or more here and in every animation frame.
            holder.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Math.max(startHeight, 1)));
            holders.put(groupPosition, holder);
            ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(animation -> {
                holder.getLayoutParams().height = Math.max((int) animation.getAnimatedValue(), 1);
                holder.requestLayout();
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A later startAnimation or stopAnimation replaces or removes this holder;
                    // this check makes an outdated animator's end do nothing, so it can't end the
                    // newer animation.
                    if (holders.get(groupPosition) != holder) {
                        return;
                    }
                    // Clearing the mark first makes getChildrenCount report the real count again
                    // before the refresh.
                    stopAnimation(groupPosition);
                    if (!expanding && listView != null) {
                        listView.collapseGroup(groupPosition);
                    }
                    // The refresh puts the real children back after an expand, or drops the holder
                    // after a collapse.
                    notifyDataSetChanged();
                }
            });
            animator.start();
            return holder;
        }
    }
}
