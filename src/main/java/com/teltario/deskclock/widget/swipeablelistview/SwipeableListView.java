/*
 * A ListView that lets the user reorder city rows by dragging a row's move handle, but only when
 * the view's tag equals viewTag. A touch that lands on a handle in onInterceptTouchEvent snapshots
 * the row into a bitmap, shows that bitmap in its own window through showDragView, and swaps the
 * row in the adapter for placeholderItems. Move events in onTouchEvent go to onDragMove, which
 * scrolls near the edges, moves the floating image and calls updateDragPosition to step the
 * placeholder and notify the OnItemDropListener. Up or cancel removes the image and puts the saved
 * item into the slot at currentPosition. Rows at or below minPosition (1 when a home city is
 * shown, else 0) can't be picked up or dropped onto.
 */
package com.teltario.deskclock.widget.swipeablelistview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.teltario.deskclock.CityListAdapter;
import com.teltario.deskclock.R;
import com.teltario.deskclock.worldclock.CityObj;

import java.util.ArrayList;
import java.util.List;

import app.alarm.util.DeviceUtil;
import app.city.WorldClockAdapter;
import view.DragSelectView;

public class SwipeableListView extends ListView implements SwipeGestureHelper.SwipeCallback{
	public static String viewTag = "deskclock";
    private SwipeGestureHelper swipeHelper;
    private boolean dragEnabled = false;
    private int touchedPosition;
    private static int scrollEdgeSize = 40;
    private CityListAdapter adapter;
    private List dragItem;
    private ImageView dragView;
    private WindowManager.LayoutParams dragLayoutParams;
    private WindowManager windowManager;
    private OnItemDropListener onItemDropListener;
    private int currentPosition;
    private int startPosition;
    private int minPosition;
    private int dragOffsetY;
    private int windowOffsetY;
    private ViewGroup dragItemView;
    private int scrollDistance;
    /**
     * Only this constructor builds placeholderItems and reads scrollDistance; it does so after the
     * three-argument constructor has returned.
     */
    public SwipeableListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
        // Five-entry list that the adapter receives in place of the dragged row while the drag
        // lasts.
        placeholderItems = new ArrayList();
        placeholderItems.add(new CityObj("", "", "", ""));
        placeholderItems.add("");
        placeholderItems.add("");
        placeholderItems.add(4);
        placeholderItems.add(4);
        scrollDistance = context.getResources().getDimensionPixelSize(R.dimen.scroll_distance);
    }
    
    /**
     * getTag() must be non-null here; with tag viewTag the adapter must be a CityListAdapter,
     * because the drag code calls its removeItem and insertItem.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (this.getTag().equals(viewTag)) {
            this.adapter = (CityListAdapter) this.getAdapter();
        }
    }

    /**
     * Builds the swipe helper with mode 0 and the paging touch slop, which is scaled for the
     * screen.
     */
    public SwipeableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        float touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        swipeHelper = new SwipeGestureHelper(context, 0, this, density, touchSlop);
        // Lets focusable views inside rows take focus.
        this.setItemsCanFocus(true);
    }
    
    // Empty row that takes the slot of the item being dragged
    private List placeholderItems;
    /**
     * Moves the rows after startPos up to endPos up by one and leaves the placeholder at endPos,
     * so a drag that skips rows keeps their order.
     */
    private void shiftItemsDown(int startPos, int endPos) {
        // During a drag the placeholder sits at startPos, so removing it there and inserting it at
        // endPos moves the empty slot to endPos.
        adapter.removeItem(startPos);
        adapter.insertItem(endPos, placeholderItems);
    }

    /**
     * Moves the rows from endPos up to before startPos down by one and leaves the placeholder at
     * endPos. Here startPos is the higher index.
     */
    private void shiftItemsUp(int startPos, int endPos) {
        adapter.removeItem(startPos);
        adapter.insertItem(endPos, placeholderItems);
    }
    
    /**
     * Frees the drawing cache that onInterceptTouchEvent enabled to take the row snapshot.
     */
    public void clearDragCache() {
        if (dragItemView != null) {
        	dragItemView.destroyDrawingCache();
        }
    }
    
    /**
     * Replaces the placeholder at pos with the item saved when the drag began.
     */
    public void placeDragItem(int pos) {
        adapter.removeItem(pos);
        adapter.insertItem(pos, dragItem);
    }
    
    // The first argument is the touch y inside the list, the second the y used for the floating drag view
    public void onDragMove(int x, int y) {
    	// The column is fixed at 0, so only the vertical coordinate picks the row.
    	int position = this.pointToPosition(0, x);
    	// Worked out again on every move because the home-city flag is static and may have changed
    	// since the drag began.
    	if (WorldClockAdapter.homeCityAdded) {
    		minPosition = 1;
    	} else {
    		minPosition = 0;
    	}
        // A touch within 40 px of the top scrolls up by scrollDistance; with height 800, a touch
        // at y 770 is past 760 and scrolls down.
        if (x < scrollEdgeSize) {
        	this.scrollListBy(-scrollDistance);
        } else if (x > getHeight() - scrollEdgeSize) {
        	this.scrollListBy(scrollDistance);
        }
        
        // If the start row, the current row or the row under the finger is at or below
        // minPosition, the move is ignored and the floating image stays where it is.
        if (currentPosition > minPosition && startPosition > minPosition && position > minPosition) {
            this.postInvalidate();
            if (this.dragView != null) {
                // Subtracting dragOffsetY keeps the finger on the same spot of the image that it
                // grabbed on the row.
                this.dragLayoutParams.y = y - this.dragOffsetY;
                this.windowManager.updateViewLayout(this.dragView, this.dragLayoutParams);
            }

            if (position != -1) {
                currentPosition = position;
                this.updateDragPosition(x);
            }
            return;
        }
    }
    
    /**
     * Moves the placeholder from startPosition to currentPosition, reports both indexes, then sets
     * startPosition to match so the next call compares against the new slot. setOnItemDropListener
     * must have been called before a drag. Equal positions change nothing.
     */
    public void updateDragPosition(int y) {
        if (this.currentPosition > this.startPosition) {
            this.shiftItemsDown(this.startPosition, this.currentPosition);
            this.onItemDropListener.onItemDrop(this.startPosition, this.currentPosition);
            this.startPosition = this.currentPosition;
        } else {
            if (this.currentPosition >= this.startPosition) {
                return;
            }

            this.shiftItemsUp(this.startPosition, this.currentPosition);
            this.onItemDropListener.onItemDrop(this.startPosition, this.currentPosition);
            this.startPosition = this.currentPosition;
        }

    }
    
    /**
     * Any earlier floating view is removed first, so only one is attached. With a touch at list y
     * 300 on a row whose top is 260, dragOffsetY is 40 and the image top lands at 260 plus
     * windowOffsetY, lined up over the row.
     */
    public void showDragView(Bitmap bitmap, int y) {
        this.removeDragView();
        this.dragLayoutParams = new WindowManager.LayoutParams();
        this.dragLayoutParams.gravity = 48;
        this.dragLayoutParams.x = 0;
        this.dragLayoutParams.y = y - this.dragOffsetY + this.windowOffsetY;
        this.dragLayoutParams.width = -2;
        this.dragLayoutParams.height = -2;
        this.dragLayoutParams.flags = 408;
        this.dragLayoutParams.format = -3;
        this.dragLayoutParams.windowAnimations = 0;
        ImageView imageView = new ImageView(this.getContext());
        imageView.setImageBitmap(bitmap);
        // Kept in a field so onDragMove and removeDragView use the same manager that added the
        // view.
        this.windowManager = (WindowManager) this.getContext().getSystemService("window");
        this.windowManager.addView(imageView, this.dragLayoutParams);
        this.dragView = imageView;
    }
    
    /**
     * Does nothing when no floating view is shown, so the drop path can call it unconditionally.
     */
    public void removeDragView() {
        if (this.dragView != null) {
            this.windowManager.removeView(this.dragView);
            this.dragView = null;
        }

    }
    
    /**
     * Density and touch slop can change with the configuration, so the helper receives fresh
     * values.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	float density = getResources().getDisplayMetrics().density;
    	swipeHelper.setDensity(density);
    	float touchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
    	swipeHelper.setTouchSlop(touchSlop);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == 0 && this.getTag().equals(viewTag)) {
            // As named, handled holds the touch's horizontal coordinate and x its vertical one.
            int handled = (int)ev.getX();
            int x = (int)ev.getY();
            int position = pointToPosition(handled, x);
            touchedPosition = position;
            if (WorldClockAdapter.homeCityAdded) {
        		minPosition = 1;
        	} else {
        		minPosition = 0;
        	}
            if (position != -1 && position > minPosition) {
                this.startPosition = position;
                this.currentPosition = position;
                this.dragItem = this.adapter.getItem(position);
                // Child views are indexed from the first visible row: a touch on position 7 with
                // row 5 at the top is child 2.
                this.dragItemView = (ViewGroup) this.getChildAt(this.touchedPosition - this.getFirstVisiblePosition());
                // Distance from the row's top to the finger, reused so the floating image keeps
                // that gap.
                this.dragOffsetY = x - this.dragItemView.getTop();
                // The gap between screen y and list y, less the offset DeviceUtil.getViewYOffset
                // reports; showDragView adds it to a list y to place the image in its window.
                this.windowOffsetY = (int)(ev.getRawY() - (float)x) - DeviceUtil.getViewYOffset(this);
                View handle = dragItemView.findViewById(R.id.city_move);
                // Dragging starts only when the touch lands on the move handle
                if (handle != null && (handled > handle.getLeft()) && (handled < handle.getRight())) {
                    this.dragItemView.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Bitmap.createBitmap(this.dragItemView.getDrawingCache());
                    // Swaps the row for the placeholder, so the list shows an empty slot while the
                    // image floats above it.
                    adapter.removeItem(currentPosition);
                    adapter.insertItem(currentPosition, placeholderItems);
                    this.showDragView(bitmap, x);
                    // Returning true takes the gesture, so the following moves arrive in
                    // onTouchEvent.
                    return true;
                }
                return super.onInterceptTouchEvent(ev);

            }
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// A drag is running while dragView is set; touchedPosition is -1 when the down event
    	// missed every row.
    	if (dragView != null && touchedPosition != -1 && this.getTag().equals(viewTag)) {
    		switch(ev.getAction()) {
            case MotionEvent.ACTION_UP:
    		case MotionEvent.ACTION_CANCEL:	
    			removeDragView();
                placeDragItem(currentPosition);
                clearDragCache();
                break;
            case MotionEvent.ACTION_MOVE:
            	onDragMove((int) ev.getY(), (int) ev.getRawY() - DeviceUtil.getViewYOffset(this));
            	break;
            default:
                break;
        }
        // Every event is consumed during a drag, so the list neither scrolls nor clicks
        // underneath.
        return true;
    	}
    	return super.onTouchEvent(ev);
    }
    
    @Override
    public void requestLayout() {
        // DragSelectView.onRequestLayout sees each layout request before the list handles it.
        DragSelectView.onRequestLayout(this);
        super.requestLayout();
    }        

    public static interface OnItemSwipeListener {
    }

    /**
     * Called after every step of the placeholder, with the old and new index, not only when the
     * finger lifts.
     */
    public static interface OnItemDropListener {
    	void onItemDrop(int startPos, int endPos);
    }
	public void setOnItemSwipeListener(OnItemSwipeListener listener) {
    }

    public void setOnItemDropListener(OnItemDropListener listener) {
        this.onItemDropListener = listener;
    }


 

}
