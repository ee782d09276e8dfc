/*
 * Copies the app's style resource ids into package-private int constants, so that other classes in
 * this package can refer to them. One group, whose names end in Theme, holds a base style per
 * family. The other group, whose names start with Theme_, holds each family's plain variant beside
 * its _Light variant. Entries run in alphabetical order.
 */
package app.resources;

import com.teltario.deskclock.R;

/** Themes of the system theme families (dark and light variants) and the CN overlay, from the app's resources. */
final class Styles {
    /**
     * Family base styles, one per family; none of them has a light counterpart of its own.
     */
    static final int AsusResxBlackTheme = R.style.AsusResxBlackTheme;
    static final int AsusResxCNTheme = R.style.AsusResxCNTheme;
    static final int AsusResxCinnamonTheme = R.style.AsusResxCinnamonTheme;
    static final int AsusResxClassicTheme = R.style.AsusResxClassicTheme;
    static final int AsusResxCustomTheme = R.style.AsusResxCustomTheme;
    static final int AsusResxGreenTheme = R.style.AsusResxGreenTheme;
    static final int AsusResxOceanTheme = R.style.AsusResxOceanTheme;
    static final int AsusResxOrchidTheme = R.style.AsusResxOrchidTheme;
    static final int AsusResxPurpleTheme = R.style.AsusResxPurpleTheme;
    static final int AsusResxRogPhoneClassicTheme = R.style.AsusResxRogPhoneClassicTheme;
    static final int AsusResxRogPhoneTheme = R.style.AsusResxRogPhoneTheme;
    static final int AsusResxRogTheme = R.style.AsusResxRogTheme;
    static final int AsusResxSpaceTheme = R.style.AsusResxSpaceTheme;
    static final int AsusResxTheme = R.style.AsusResxTheme;
    /**
     * From here on, each family's plain style is followed by its _Light form, except this first
     * one, whose light form is the bare _Light entry further down, where alphabetical order puts
     * it.
     */
    static final int Theme_AsusResx = R.style.Theme_AsusResx;
    static final int Theme_AsusResx_Black = R.style.Theme_AsusResx_Black;
    static final int Theme_AsusResx_Black_Light = R.style.Theme_AsusResx_Black_Light;
    static final int Theme_AsusResx_Cinnamon = R.style.Theme_AsusResx_Cinnamon;
    static final int Theme_AsusResx_Cinnamon_Light = R.style.Theme_AsusResx_Cinnamon_Light;
    static final int Theme_AsusResx_Classic = R.style.Theme_AsusResx_Classic;
    static final int Theme_AsusResx_Classic_Light = R.style.Theme_AsusResx_Classic_Light;
    static final int Theme_AsusResx_Custom = R.style.Theme_AsusResx_Custom;
    static final int Theme_AsusResx_Custom_Light = R.style.Theme_AsusResx_Custom_Light;
    static final int Theme_AsusResx_Green = R.style.Theme_AsusResx_Green;
    static final int Theme_AsusResx_Green_Light = R.style.Theme_AsusResx_Green_Light;
    static final int Theme_AsusResx_Light = R.style.Theme_AsusResx_Light;
    static final int Theme_AsusResx_Ocean = R.style.Theme_AsusResx_Ocean;
    static final int Theme_AsusResx_Ocean_Light = R.style.Theme_AsusResx_Ocean_Light;
    static final int Theme_AsusResx_Orchid = R.style.Theme_AsusResx_Orchid;
    static final int Theme_AsusResx_Orchid_Light = R.style.Theme_AsusResx_Orchid_Light;
    static final int Theme_AsusResx_Purple = R.style.Theme_AsusResx_Purple;
    static final int Theme_AsusResx_Purple_Light = R.style.Theme_AsusResx_Purple_Light;
    /**
     * This family's light form comes only after the entries whose names extend this one with more
     * letters, because '_' sorts after 'P'.
     */
    static final int Theme_AsusResx_Rog = R.style.Theme_AsusResx_Rog;
    static final int Theme_AsusResx_RogPhone = R.style.Theme_AsusResx_RogPhone;
    static final int Theme_AsusResx_RogPhone_Classic = R.style.Theme_AsusResx_RogPhone_Classic;
    static final int Theme_AsusResx_RogPhone_Classic_Light = R.style.Theme_AsusResx_RogPhone_Classic_Light;
    static final int Theme_AsusResx_RogPhone_Light = R.style.Theme_AsusResx_RogPhone_Light;
    static final int Theme_AsusResx_Rog_Light = R.style.Theme_AsusResx_Rog_Light;
    static final int Theme_AsusResx_Space = R.style.Theme_AsusResx_Space;
    static final int Theme_AsusResx_Space_Light = R.style.Theme_AsusResx_Space_Light;

    /**
     * Private constructor: the class only carries constants and is never instantiated.
     */
    private Styles() {
    }
}
