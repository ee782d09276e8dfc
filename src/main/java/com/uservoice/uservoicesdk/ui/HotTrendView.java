/*
 * Lays out keywords as a vertical stack of horizontal rows, each holding up to mColumns
 * equal-width TextViews that share one click listener. setKeywords removes every view and rebuilds
 * the rows, so calling it again replaces the words. The tag on each view lets the listener tell
 * which keyword was tapped.
 */
package com.uservoice.uservoicesdk.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The most asked searches as tappable words, in rows of two, or four on a wide screen; each word's tag is
 * the keyword.
 */
public class HotTrendView extends LinearLayout {
    private final int mColumns;
    private final View.OnClickListener mListener;

    public HotTrendView(Context context, boolean isWideWidth, ArrayList<String> keywords, View.OnClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        mColumns = isWideWidth ? 4 : 2;
        mListener = listener;
        setKeywords(keywords);
    }

    public void setKeywords(ArrayList<String> keywords) {
        removeAllViews();
        LinearLayout row = null;
        // 8 dp converted to pixels; at density 2.0 this gives 16 px of padding on every side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < keywords.size(); i++) {
            // A new row starts at index 0, mColumns, 2·mColumns and so on; with 2 columns, 5
            // keywords fill rows of 2, 2 and 1.
            if (i % mColumns == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            TextView keyword = new TextView(getContext());
            keyword.setText(keywords.get(i));
            keyword.setTag(keywords.get(i));
            keyword.setPadding(padding, padding, padding, padding);
            keyword.setOnClickListener(mListener);
            // Width 0 with weight 1 gives each word an equal share of its row; a last row with
            // fewer words spreads them over the full width.
            row.addView(keyword, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public boolean isEmpty() {
        // True when no rows were built, which happens only for an empty keyword list.
        return getChildCount() == 0;
    }
}
