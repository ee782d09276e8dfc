package app.resources;

import com.teltario.deskclock.R;

/** Ripple colours of bottom-bar items, from the app's resources. */
final class Colors {
    static final int asusresx_bottom_app_bar_item_ripple_color_dark = R.color.asusresx_bottom_app_bar_item_ripple_color_dark;
    static final int asusresx_bottom_app_bar_item_ripple_color_light = R.color.asusresx_bottom_app_bar_item_ripple_color_light;

    private Colors() {
    }
}
