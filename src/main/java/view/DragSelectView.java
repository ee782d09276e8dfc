package view;

import android.util.Log;
import android.view.View;

/**
 * Layout hook for the drag-to-reorder list: SwipeableListView calls it before each requestLayout.
 */
public final class DragSelectView {
    private static final String TAG = "DragSelectView";

    private DragSelectView() {
    }

    /** Notes a layout request that arrives while the view is still being laid out. */
    public static void onRequestLayout(View view) {
        if (view.isInLayout()) {
            Log.d(TAG, "requestLayout during layout: " + view);
        }
    }
}
