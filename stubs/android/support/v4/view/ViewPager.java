// Stand-in for the support library's android.support.v4.view.ViewPager (not served here): shows the adapter's current page alone, turned by setCurrentItem or a horizontal fling.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private final GestureDetector mGestures;
    private OnPageChangeListener mListener;
    private PagerAdapter mAdapter;
    private int mCurItem;
    private Object mCurObject;
    private int mCurObjectPosition;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                setCurrentItem(mCurItem + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        // A null adapter fails here, while the library's setAdapter(null) removes the current
        // adapter.
        adapter.mViewPager = this;
        mCurItem = 0;
        populate();
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        // An out-of-range item is ignored here, while the library clamps it to the first or last
        // page.
        if (mAdapter == null || item < 0 || item >= mAdapter.getCount()) {
            return;
        }
        boolean changed = item != mCurItem;
        mCurItem = item;
        populate();
        if (changed) {
            // Only onPageSelected is ever called here; unlike the library, onPageScrolled and
            // onPageScrollStateChanged never fire.
            if (mListener != null) {
                mListener.onPageSelected(item);
            }
            for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    void dataSetChanged() {
        if (mCurObject != null) {
            int position = mAdapter.getItemPosition(mCurObject);
            if (position == PagerAdapter.POSITION_NONE) {
                mAdapter.startUpdate(this);
                mAdapter.destroyItem(this, mCurObjectPosition, mCurObject);
                mAdapter.finishUpdate(this);
                mCurObject = null;
            } else if (position >= 0) {
                mCurObjectPosition = mCurItem = position;
            }
        }
        mCurItem = Math.max(0, Math.min(mCurItem, mAdapter.getCount() - 1));
        populate();
    }

    /** Puts the current item's page in, once this view is in a window where its fragments can find it. */
    private void populate() {
        if (mAdapter == null || !isAttachedToWindow() || (mCurObject != null && mCurObjectPosition == mCurItem)) {
            return;
        }
        mAdapter.startUpdate(this);
        if (mCurObject != null) {
            mAdapter.destroyItem(this, mCurObjectPosition, mCurObject);
            mCurObject = null;
        }
        if (mCurItem < mAdapter.getCount()) {
            // Only the current page exists at a time; the library also keeps neighbouring pages,
            // one on each side by default.
            mCurObject = mAdapter.instantiateItem(this, mCurItem);
            mCurObjectPosition = mCurItem;
        }
        mAdapter.finishUpdate(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(this::populate);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestures.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
