package app.resources;

import com.teltario.deskclock.R;

/** Preference row layouts of the CN style and of a first category, from the app's resources. */
final class Layouts {
    static final int asusresx_cn_preference_category_material = R.layout.asusresx_cn_preference_category_material;
    static final int asusresx_cn_preference_category_with_first_place_material = R.layout.asusresx_cn_preference_category_with_first_place_material;
    static final int asusresx_cn_preference_material = R.layout.asusresx_cn_preference_material;
    static final int asusresx_preference_category_with_first_place_material = R.layout.asusresx_preference_category_with_first_place_material;

    private Layouts() {
    }
}
