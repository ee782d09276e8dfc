package fragment;

import android.app.Fragment;

/**
 * Helper for accessing features in {@link Fragment}.
 *
 */
public abstract class FragmentCompat {

    /**
     * Dispatches the visibility call through one shared implementation held in compat.
     */
    interface VisibilityHint {
        void setUserVisibleHint(Fragment f, boolean visibility);
    }

    static abstract class BaseHint implements VisibilityHint {
    }

    /**
     * The only concrete implementation; it forwards straight to the framework Fragment method.
     */
    static class Impl extends IntermediateHintImpl {
        @Override
        public void setUserVisibleHint(Fragment f, boolean visibility) {
            f.setUserVisibleHint(visibility);
        }
    }

    static abstract class IntermediateHintImpl extends IntermediateHint {
    }

    static abstract class IntermediateHint extends BaseHint {
    }

    /**
     * Built once when the class loads and shared by all callers; there is no selection among
     * implementations.
     */
    static final VisibilityHint compat = new Impl();

    /**
     * Control whether a fragment instance is currently visible to the user.
     *
     * @param fragment The fragment.
     * @param isVisibleToUser True if the fragment's view is currently visible to the user,
     * false if it is not.
     */
    public static void setUserVisibleHint(Fragment fragment, boolean isVisibleToUser) {
        // Passes the fragment through without a null check, so a null fragment fails inside Impl.
        compat.setUserVisibleHint(fragment, isVisibleToUser);
    }
}
