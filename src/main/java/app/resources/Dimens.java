package app.resources;

import com.teltario.deskclock.R;

/** Top padding of activity layouts, from the app's resources. */
final class Dimens {
    static final int asusresx_activity_layout_padding_top = R.dimen.asusresx_activity_layout_padding_top;

    private Dimens() {
    }
}
