// Stand-in for the support library's android.support.v4.app.FragmentManager (not served here): hands on to a platform android.app.FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager mManager;

    public interface OnBackStackChangedListener extends android.app.FragmentManager.OnBackStackChangedListener {
    }

    FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }

    public void addOnBackStackChangedListener(OnBackStackChangedListener listener) {
        mManager.addOnBackStackChangedListener(listener);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mManager.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment host = mManager.findFragmentByTag(tag);
        return host instanceof Fragment.Host ? ((Fragment.Host) host).mFragment : null;
    }

    /**
     * Gives null for a platform fragment that is not a Host, while the support library returns any
     * fragment it finds.
     */
    public Fragment findFragmentById(int id) {
        android.app.Fragment host = mManager.findFragmentById(id);
        return host instanceof Fragment.Host ? ((Fragment.Host) host).mFragment : null;
    }

    public int getBackStackEntryCount() {
        return mManager.getBackStackEntryCount();
    }

    public void popBackStack() {
        mManager.popBackStack();
    }
}
