/*
 * A ListView that, while customHeight is on, measures itself to the full height of all its rows
 * and stores that height in its layout params instead of scrolling within a limited height.
 */
package com.teltario.deskclock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class BigTitleListView extends ListView {
    /**
     * On by default; setCustomHeight(false) restores ordinary ListView measuring.
     */
    private boolean customHeight = true;

    public BigTitleListView(Context context) {
        super(context);
    }

    public BigTitleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (customHeight) {
            // Measure with a very large height limit so every row is laid out
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

            // Integer.MAX_VALUE >> 2 is 536,870,911, which fits the 30 size bits of a MeasureSpec
            // beside its two mode bits.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Writing the measured height back makes later layout passes give the list exactly its
            // full content height.
            lp.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setCustomHeight(boolean customHeight) {
        this.customHeight = customHeight;
    }
}
