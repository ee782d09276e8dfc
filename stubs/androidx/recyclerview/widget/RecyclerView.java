// Stand-in for androidx.recyclerview's RecyclerView: a platform ListView that shows a RecyclerView.Adapter
// (view holders created and bound per row) and reports scrolls to OnScrollListeners.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ListView {
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;

    private Adapter recyclerAdapter;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private int lastFirst;
    private int lastTop;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                    listener.onScrollStateChanged(RecyclerView.this, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                View top = getChildAt(0);
                int topOffset = top == null ? 0 : top.getTop();
                int height = top == null ? 0 : top.getHeight();
                // The distance is exact only while the first row stays the same; when it changes,
                // dy is taken as rows moved times the top row's height, unlike RecyclerView, which
                // reports the actual pixels scrolled.
                int dy = first == lastFirst ? lastTop - topOffset : (first - lastFirst) * Math.max(height, 1);
                lastFirst = first;
                lastTop = topOffset;
                for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                    listener.onScrolled(RecyclerView.this, 0, dy);
                }
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        recyclerAdapter = adapter;
        super.setAdapter(adapter == null ? null : adapter.rows);
    }

    public Adapter getRecyclerAdapter() {
        return recyclerAdapter;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void scrollToPosition(int position) {
        setSelection(position);
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        /** The list adapter that the ListView draws: a holder created and bound for each row. */
        final BaseAdapter rows = new BaseAdapter() {
            @Override
            public int getCount() {
                return getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemViewType(int position) {
                return ITEM_VIEW_TYPE_IGNORE;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new holder is created and bound on every call and convertView is ignored,
                // whereas RecyclerView reuses holders of the same view type.
                VH holder = onCreateViewHolder(parent, Adapter.this.getItemViewType(position));
                onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void notifyDataSetChanged() {
            rows.notifyDataSetChanged();
        }

        /**
         * Redraws every row, whereas RecyclerView's notifyItemChanged refreshes only the item at
         * position.
         */
        public void notifyItemChanged(int position) {
            rows.notifyDataSetChanged();
        }
    }
}
