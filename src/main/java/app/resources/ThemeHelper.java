/*
 * Applies device- and setting-dependent styling to activities, windows, search views and
 * preference screens. Theme choice reads the system_theme_type setting and system features;
 * feature checks and cutout detection run once and are kept in static string caches, where an
 * empty string means not yet computed. Window helpers set navigation- and status-bar flags and
 * colors, resolving colors through ThemeAttributes when none is passed.
 * setupPreferenceFragmentStyle ties the parts together: it wires insets and scroll listeners onto
 * the list, picks preference layouts by SKU, and pads the list unless it starts with a category.
 */
package app.resources;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.hardware.display.DisplayManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.DialogPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Objects;

import app.asus.util.ThemeRefresher;

public abstract class ThemeHelper {

    /**
     * Static per-process caches holding "true" or "false" once computed; the empty string marks a
     * value not yet read. Once set, a cache is never reset to empty.
     */
    private static String cnSkuCache = "";
    private static String rogCache = "";
    private static String eightCache = "";
    private static String cutoutCache = "";
    /**
     * Recursively assigns CN layouts: each PreferenceCategory is styled inside first, then gets
     * the first-place layout if it sits at index 0 (or index 1 when shiftFirstCategory is set) of
     * its own group, else the plain category layout. The same index rule applies at every nesting
     * level. Example with shiftFirstCategory true and children [Pref, CatA, CatB]: CatA at i=1
     * gets first-place, CatB the plain layout.
     */
    private static void applyCnPreferenceStyles(PreferenceGroup group, boolean shiftFirstCategory) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            if (group.getPreference(i) instanceof PreferenceCategory) {
                applyCnPreferenceStyles((PreferenceGroup) group.getPreference(i), shiftFirstCategory);
                if ((!shiftFirstCategory && i == 0) || (shiftFirstCategory && i == 1)) {
                    group.getPreference(i).setLayoutResource(Layouts.asusresx_cn_preference_category_with_first_place_material);
                } else {
                    group.getPreference(i).setLayoutResource(Layouts.asusresx_cn_preference_category_material);
                }
            } else if ((group.getPreference(i) instanceof MultiSelectListPreference) || (group.getPreference(i) instanceof DialogPreference)) {
                group.getPreference(i).setLayoutResource(Layouts.asusresx_cn_preference_material);
            }
        }
    }

    /**
     * Non-recursive: only a category at index 0 of the top-level group receives the first-place
     * layout; the loop visits other indexes but never matches them.
     */
    private static void applyFirstCategoryStyle(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            if (group.getPreference(i) instanceof PreferenceCategory && i == 0) {
                group.getPreference(i).setLayoutResource(Layouts.asusresx_preference_category_with_first_place_material);
            }
        }
    }

    /**
     * Moves the search plate's background onto the edit frame and zeroes the edit frame's side
     * margins. Any exception, including one from a failed view lookup, is caught and printed,
     * which can leave the view partly styled.
     */
    public static void styleSearchView(Context context, ViewGroup viewGroup) {
        try {
            String packageName;
            // AppCompat SearchView ids are looked up in the app's own package; any other group is
            // treated as a framework search view whose ids live in the android package.
            if (viewGroup instanceof SearchView) {
                packageName = context.getPackageName();
            } else {
                packageName = "android";
            }
            LinearLayout editFrame = (LinearLayout) viewGroup.findViewById(context.getResources().getIdentifier("search_edit_frame", "id", packageName));
            LinearLayout searchPlate = (LinearLayout) viewGroup.findViewById(context.getResources().getIdentifier("search_plate", "id", packageName));
            LinearLayout submitArea = (LinearLayout) viewGroup.findViewById(context.getResources().getIdentifier("submit_area", "id", packageName));
            Drawable background = searchPlate.getBackground();
            // Without a plate background nothing is moved and existing backgrounds stay; color 0
            // makes the plate and submit area transparent.
            if (background != null) {
                editFrame.setBackground(background);
                searchPlate.setBackgroundColor(0);
                submitArea.setBackgroundColor(0);
            }
            if ((viewGroup instanceof SearchView)) {
                if ((editFrame.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) editFrame.getLayoutParams();
                    // For the AppCompat view left and right margins become 0 while top and bottom
                    // are kept; the framework branch below clears start and end instead.
                    marginLayoutParams.setMargins(0, marginLayoutParams.topMargin, 0, marginLayoutParams.bottomMargin);
                    editFrame.requestLayout();
                }
            } else if ((editFrame.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) editFrame.getLayoutParams();
                marginLayoutParams.setMarginStart(0);
                marginLayoutParams.setMarginEnd(0);
                editFrame.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the toolbar the theme's search text field background, removes its content insets,
     * keeps the search view expanded, then restyles it through styleSearchView using the toolbar's
     * context.
     */
    public static void styleToolbarSearch(AppCompatActivity activity, Toolbar toolbar, SearchView searchView) {
        Drawable drawable;
        try {
            drawable = ThemeAttributes.resolveThemeDrawable(activity, 0, Attrs.asusresxTextfieldSearchBackground);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            drawable = null;
        }
        // Fails fast with NullPointerException on a null toolbar, before any state changes.
        Objects.requireNonNull(toolbar);
        toolbar.setBackground(drawable);
        toolbar.setContentInsetsRelative(0, 0);
        searchView.setIconifiedByDefault(false);
        styleSearchView(toolbar.getContext(), searchView);
    }

    /**
     * Maps the integer system setting system_theme_type (default 0) to a theme style; values 1 to
     * 10 pick fixed themes, with 1 also depending on isRogPhone. Any other value, including 0,
     * negatives or values above 10, falls to the device-feature checks in default.
     */
    public static int getSystemTheme(Context context) {
        switch (Settings.System.getInt(context.getContentResolver(), "system_theme_type", 0)) {
            case 1:
                if (isRogPhone(context)) {
                    return Styles.AsusResxRogPhoneClassicTheme;
                }
                return Styles.AsusResxClassicTheme;
            case 2:
                return Styles.AsusResxRogTheme;
            case 3:
                return Styles.AsusResxCinnamonTheme;
            case 4:
                return Styles.AsusResxBlackTheme;
            case 5:
                return Styles.AsusResxGreenTheme;
            case 6:
                return Styles.AsusResxOceanTheme;
            case 7:
                return Styles.AsusResxSpaceTheme;
            case 8:
                return Styles.AsusResxOrchidTheme;
            case 9:
                return Styles.AsusResxPurpleTheme;
            case 10:
                return Styles.AsusResxCustomTheme;
            default:
                // Example: setting 0 on a device reporting both features returns AsusResxRogTheme,
                // the same style as setting 2.
                if (isEightZen(context)) {
                    if (isRogPhone(context)) {
                        return Styles.AsusResxRogTheme;
                    }
                    return Styles.AsusResxClassicTheme;
                } else if (isRogPhone(context)) {
                    return Styles.AsusResxRogPhoneTheme;
                } else {
                    return Styles.AsusResxTheme;
                }
        }
    }

    /**
     * Same setting mapping as getSystemTheme, but returns the Theme_AsusResx styles, choosing the
     * _Light one when light is true; setNavigationBarStyle resolves its fallback bar color from
     * this style.
     */
    public static int getSystemThemeVariant(Context context, boolean light) {
        switch (Settings.System.getInt(context.getContentResolver(), "system_theme_type", 0)) {
            case 1:
                if (isRogPhone(context)) {
                    if (light) {
                        return Styles.Theme_AsusResx_RogPhone_Classic_Light;
                    }
                    return Styles.Theme_AsusResx_RogPhone_Classic;
                } else if (light) {
                    return Styles.Theme_AsusResx_Classic_Light;
                } else {
                    return Styles.Theme_AsusResx_Classic;
                }
            case 2:
                if (light) {
                    return Styles.Theme_AsusResx_Rog_Light;
                }
                return Styles.Theme_AsusResx_Rog;
            case 3:
                if (light) {
                    return Styles.Theme_AsusResx_Cinnamon_Light;
                }
                return Styles.Theme_AsusResx_Cinnamon;
            case 4:
                if (light) {
                    return Styles.Theme_AsusResx_Black_Light;
                }
                return Styles.Theme_AsusResx_Black;
            case 5:
                if (light) {
                    return Styles.Theme_AsusResx_Green_Light;
                }
                return Styles.Theme_AsusResx_Green;
            case 6:
                if (light) {
                    return Styles.Theme_AsusResx_Ocean_Light;
                }
                return Styles.Theme_AsusResx_Ocean;
            case 7:
                if (light) {
                    return Styles.Theme_AsusResx_Space_Light;
                }
                return Styles.Theme_AsusResx_Space;
            case 8:
                if (light) {
                    return Styles.Theme_AsusResx_Orchid_Light;
                }
                return Styles.Theme_AsusResx_Orchid;
            case 9:
                if (light) {
                    return Styles.Theme_AsusResx_Purple_Light;
                }
                return Styles.Theme_AsusResx_Purple;
            case 10:
                if (light) {
                    return Styles.Theme_AsusResx_Custom_Light;
                }
                return Styles.Theme_AsusResx_Custom;
            default:
                if (isEightZen(context)) {
                    if (isRogPhone(context)) {
                        if (light) {
                            return Styles.Theme_AsusResx_Rog_Light;
                        }
                        return Styles.Theme_AsusResx_Rog;
                    } else if (light) {
                        return Styles.Theme_AsusResx_Classic_Light;
                    } else {
                        return Styles.Theme_AsusResx_Classic;
                    }
                } else if (isRogPhone(context)) {
                    if (light) {
                        return Styles.Theme_AsusResx_RogPhone_Light;
                    }
                    return Styles.Theme_AsusResx_RogPhone;
                } else if (light) {
                    return Styles.Theme_AsusResx_Light;
                } else {
                    return Styles.Theme_AsusResx;
                }
        }
    }

    /**
     * Returns the cached string when set, otherwise queries PackageManager.hasSystemFeature and
     * returns "true" or "false" for the caller to store back into its cache field.
     */
    private static String cachedSystemFeature(Context context, String cached, String feature) {
        if (cached.equals("")) {
            return String.valueOf(context.getPackageManager().hasSystemFeature(feature));
        }
        return cached;
    }

    public static boolean isCnSku(Context context) {
        // The first call queries the package manager; later calls only parse the stored string.
        cnSkuCache = cachedSystemFeature(context, cnSkuCache, "asus.software.sku.CN");
        return Boolean.parseBoolean(cnSkuCache);
    }

    static boolean isRogPhone(Context context) {
        rogCache = cachedSystemFeature(context, rogCache, "asus.software.zenui.rog");
        return Boolean.parseBoolean(rogCache);
    }

    /**
     * Decides once per process whether the default display's first cutout rect spans the screen
     * edge, and caches the answer, so later orientation or display changes are ignored.
     * Orientation value 1 compares left+right with width, otherwise top+bottom with height.
     * Example: portrait, width 1080, rect left 400 and right 680 gives span 1080, inside
     * 1030..1130, so true; a rect from 900 to 1000 gives 1900, so false.
     */
    public static boolean hasDisplayCutout(Context context) {
        boolean z = false;
        if (cutoutCache.equals("")) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Objects.requireNonNull(display);
            DisplayCutout cutout = display.getCutout();
            if (cutout != null) {
                boolean portrait;
                if (context.getResources().getConfiguration().orientation == 1) {
                    portrait = true;
                } else {
                    portrait = false;
                }
                int left = ((Rect) cutout.getBoundingRects().get(0)).left;
                int right = ((Rect) cutout.getBoundingRects().get(0)).right;
                int top = ((Rect) cutout.getBoundingRects().get(0)).top;
                int bottom = ((Rect) cutout.getBoundingRects().get(0)).bottom;
                int cutoutSpan;
                if (portrait) {
                    cutoutSpan = left + right;
                } else {
                    cutoutSpan = top + bottom;
                }
                // The screen length comes from getRealMetrics of display id 0, not from the
                // calling window's size.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(0).getRealMetrics(displayMetrics);
                int screenSize;
                if (portrait) {
                    screenSize = displayMetrics.widthPixels;
                } else {
                    screenSize = displayMetrics.heightPixels;
                }
                // The cutout counts only when its span is within 50px of the screen edge length
                if (cutoutSpan > screenSize - 50 && cutoutSpan < screenSize + 50) {
                    z = true;
                }
                cutoutCache = String.valueOf(z);
            } else {
                // No cutout caches false, so the display is not queried again.
                cutoutCache = String.valueOf(false);
            }
        }
        return Boolean.parseBoolean(cutoutCache);
    }

    static boolean isEightZen(Context context) {
        eightCache = cachedSystemFeature(context, eightCache, "asus.software.zenui.eight");
        return Boolean.parseBoolean(eightCache);
    }

    /**
     * Replaces only the bottom padding with the system-bar bottom inset and returns CONSUMED, so
     * the view's children receive no insets.
     */
    private static WindowInsetsCompat applyBottomInsets(View view, WindowInsetsCompat insets) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(), insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Picks the light or dark ripple color resource by ThemeAttributes.isDayMode, then builds the
     * background via applyRippleBackground.
     */
    public static void applyBottomBarRipple(Context context, View view) {
        int colorRes;
        if (ThemeAttributes.isDayMode(context)) {
            colorRes = Colors.asusresx_bottom_app_bar_item_ripple_color_light;
        } else {
            colorRes = Colors.asusresx_bottom_app_bar_item_ripple_color_dark;
        }
        applyRippleBackground(context, view, androidx.core.content.ContextCompat.getColor(context, colorRes));
    }

    public static void applyAccentRipple(Context context, View view) {
        int parseColor;
        try {
            TypedValue typedValue = new TypedValue();
            // The boolean result is not checked: an unresolved attribute leaves data at 0, giving
            // ripple color 0x40000000. The literal fallback is used only when an exception is
            // thrown.
            context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true);
            parseColor = typedValue.data;
        } catch (Exception e) {
            e.printStackTrace();
            parseColor = Color.parseColor("#0dafed");
        }
        applyRippleBackground(context, view, parseColor);
    }

    public static void applyRippleBackground(Context context, View view, int color) {
        // Ripple in the given color at 25% alpha, applied for the default (empty) state only
        int[][] states = {{android.R.attr.state_selected}, new int[0]};
        // Keeps the low 24 RGB bits and forces alpha 0x40; example: 0xFF2196F3 becomes 0x402196F3.
        int[] colors = {color & 0xffffff | 0x40000000};
        ColorStateList rippleColorStateList = new ColorStateList(Arrays.copyOfRange(states, 1, 2), colors);
        // No mask and a white ColorDrawable as content, so the view's existing background is
        // replaced by white with the ripple drawn over it.
        view.setBackground(new RippleDrawable(rippleColorStateList, null, new ColorDrawable(context.getColor(android.R.color.white))));
    }

    /**
     * Only an Activity context is changed; other contexts are ignored. The attributes are set back
     * on the window so mode 1 takes effect.
     */
    public static void enableCutoutMode(Context context) {
        if ((context instanceof Activity)) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = 1;
            activity.getWindow().setAttributes(attributes);
        }
    }

    /**
     * Delegates to ThemeRefresher.refresh; setupPreferenceFragmentStyle calls this when a scroll
     * reaches a list edge.
     */
    public static void applyLegacyCutoutStyle(Context context) {
        ThemeRefresher.refresh(context);
    }

    public static void setupNavigationBar(Activity activity) {
        // Color 0 means use the color resolved from the activity's theme.
        setupNavigationBarColor(activity, 0);
    }

    /**
     * Resolves the bar color from the theme declared for this activity's component, sets window
     * flags and flag value 16 of system UI visibility according to day mode, then applies a color.
     * A nonzero color argument overrides the theme color; if both are 0 the navigation bar color
     * is left as it was.
     */
    public static void setupNavigationBarColor(Activity activity, int color) {
        boolean isDayMode = ThemeAttributes.isDayMode(activity);
        int themeColor = 0;
        try {
            themeColor = ThemeAttributes.resolveThemeColor(activity, activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).theme, Attrs.asusresxNavigationBarBgColor);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        activity.getWindow().addFlags(Integer.MIN_VALUE);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = activity.getWindow().getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        if (isDayMode) {
            systemUiVisibility |= 16;
        } else {
            // -17 clears only flag value 16, leaving all other visibility flags intact.
            systemUiVisibility &= -17;
        }
        if (color == 0) {
            color = themeColor;
        }
        decorView.setSystemUiVisibility(systemUiVisibility);
        if (color != 0) {
            activity.getWindow().setNavigationBarColor(color);
        }
    }

    public static void setNavigationBarLight(Activity activity, boolean light) {
        // Passing 0 makes setNavigationBarStyle resolve the color from the system theme variant.
        setNavigationBarStyle(activity, light, 0);
    }

    /**
     * Unlike setupNavigationBarColor, the fallback color comes from getSystemThemeVariant rather
     * than the activity's declared theme, flag value 16 follows light instead of day mode, and the
     * color is set before the window flags.
     */
    public static void setNavigationBarStyle(Activity activity, boolean light, int color) {
        if (color == 0) {
            color = ThemeAttributes.resolveThemeColor(activity, getSystemThemeVariant(activity, light), Attrs.asusresxNavigationBarBgColor);
        }
        if (color != 0) {
            activity.getWindow().setNavigationBarColor(color);
        }
        activity.getWindow().addFlags(Integer.MIN_VALUE);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = activity.getWindow().getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        if (light) {
            systemUiVisibility |= 16;
        } else {
            systemUiVisibility &= -17;
        }
        decorView.setSystemUiVisibility(systemUiVisibility);
    }

    public static void setStatusBarDefault(Activity activity) {
        // Status-bar appearance follows ThemeAttributes.isDayMode.
        setLightStatusBar(activity, ThemeAttributes.isDayMode(activity));
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        try {
            View decorView = activity.getWindow().getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            // Writes visibility only when flag value 8192 differs from the requested state.
            // Example: visibility 0x2010 with light false becomes 0x0010, since -8193 clears just
            // that flag.
            if ((systemUiVisibility & 8192) != (light ? 8192 : 0)) {
                if (light) {
                    systemUiVisibility |= 8192;
                } else {
                    systemUiVisibility &= -8193;
                }
                decorView.setSystemUiVisibility(systemUiVisibility);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The CN theme overlay is applied first, then the window cutout mode; neither step reads the
     * other's result.
     */
    public static void applyThemeDecorations(Context context) {
        applyCnTheme(context);
        applyCutoutMode(context);
    }

    public static void applyCutoutMode(Context context) {
        // hasDisplayCutout caches its answer, so repeated calls do not re-measure.
        if (hasDisplayCutout(context)) {
            enableCutoutMode(context);
        }
    }

    public static void applyCnTheme(Context context) {
        if (isCnSku(context)) {
            // force true lets this style overwrite values the theme already defines; only
            // attributes resolved afterwards see them.
            context.getTheme().applyStyle(Styles.AsusResxCNTheme, true);
        }
    }

    /**
     * Replaces all padding: start, end and bottom become 0 and top comes from the activity padding
     * dimension; disabling clip-to-padding lets content scroll through the top padding.
     */
    public static void applyActivityPadding(View view) {
        try {
            view.setPaddingRelative(0, view.getContext().getResources().getDimensionPixelOffset(Dimens.asusresx_activity_layout_padding_top), 0, 0);
            view.setScrollBarStyle(33554432);
            if ((view instanceof ViewGroup)) {
                ((ViewGroup) view).setClipToPadding(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setupPreferenceFragment(PreferenceFragmentCompat fragment, View view) {
        // Uses the default layout rule, with no shift of the first category.
        setupPreferenceFragmentStyle(fragment, view, false);
    }

    /**
     * Wires bottom-inset padding and edge-scroll refresh onto the fragment's list, applies layouts
     * by SKU, then adds top activity padding only when the first top-level preference is not a
     * category. Any exception is printed and ends setup at that point.
     */
    public static void setupPreferenceFragmentStyle(PreferenceFragmentCompat fragment, View view, boolean shiftFirstCategory) {
        try {
            RecyclerView recyclerView = view.findViewById(Ids.recycler_view);
            ViewCompat.setOnApplyWindowInsetsListener(recyclerView, (insetView, insets) -> applyBottomInsets(insetView, insets));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView scrolledView, int newState) {
                    super.onScrollStateChanged(scrolledView, newState);
                }

                @Override
                public void onScrolled(RecyclerView scrolledView, int dx, int dy) {
                    super.onScrolled(scrolledView, dx, dy);
                    // Fires on each vertical scroll step that reaches or stays at the top or
                    // bottom edge, so the refresh can run repeatedly during one scroll.
                    if (dy != 0 && (!scrolledView.canScrollVertically(1) || !scrolledView.canScrollVertically(-1))) {
                        applyLegacyCutoutStyle(recyclerView.getContext());
                    }
                }
            });
            PreferenceGroup preferenceScreen = fragment.getPreferenceScreen();
            if (preferenceScreen != null) {
                if (isCnSku(view.getContext())) {
                    applyCnPreferenceStyles(preferenceScreen, shiftFirstCategory);
                } else {
                    applyFirstCategoryStyle(preferenceScreen);
                }
                // A screen starting with a category returns here without activity padding; an
                // empty screen makes getPreference(0) throw, and the catch below skips the padding
                // too.
                if ((preferenceScreen.getPreference(0) instanceof PreferenceCategory)) {
                    return;
                }
            }
            // Also reached when the fragment has no preference screen.
            applyActivityPadding(recyclerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
