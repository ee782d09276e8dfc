package app.resources;

import com.teltario.deskclock.R;

/** Ids of views that ThemeHelper looks up, from the app's resources. */
final class Ids {
    static final int recycler_view = R.id.recycler_view;

    private Ids() {
    }
}
