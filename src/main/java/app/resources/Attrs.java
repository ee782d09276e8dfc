package app.resources;

import com.teltario.deskclock.R;

/** Theme attributes read by ThemeHelper, from the app's resources. */
final class Attrs {
    static final int asusresxNavigationBarBgColor = R.attr.asusresxNavigationBarBgColor;
    static final int asusresxTextfieldSearchBackground = R.attr.asusresxTextfieldSearchBackground;

    private Attrs() {
    }
}
