package resx;

import com.teltario.deskclock.R;

/** Dimensions of the big-title screens, from the app's resources. */
public final class ResDimens {
    public static final int asusresx_allow_expanded_title_min_height = R.dimen.asusresx_allow_expanded_title_min_height;

    private ResDimens() {
    }
}
