// Stand-in for the support library's android.support.v4.view.PagerAdapter (not served here): the pages' source for the ViewPager stand-in.
package android.support.v4.view;

import android.os.Parcelable;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;
    ViewPager mViewPager;

    public abstract int getCount();

    public void startUpdate(ViewGroup container) {
    }

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public void finishUpdate(ViewGroup container) {
    }

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public void notifyDataSetChanged() {
        // Only the ViewPager last given this adapter is told; the library also notifies registered
        // DataSetObservers.
        if (mViewPager != null) {
            mViewPager.dataSetChanged();
        }
    }
}
