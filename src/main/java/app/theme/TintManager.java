/*
 * Static helpers that recolour widgets, drawables, menu icons and text for the current theme.
 * Drawables are mutated before tinting so other users of the same resource keep their colour, and
 * tint lists put the specific state first and the empty state last because a ColorStateList takes
 * the first state set that matches. The colour helpers shift or mix RGB channels.
 */
package app.theme;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;

import app.alarm.util.DeviceUtil;

/**
 * The TintManager is for changing colors of theme related visual element.
 */
public abstract class TintManager {
    private static final String TAG = DeviceUtil.logPrefix + TintManager.class.getSimpleName();
    private static final int[] disabledStates = new int[]{-android.R.attr.state_enabled};
    private static final int[] selectedStates = new int[]{android.R.attr.state_selected};
    private static final int[] emptyStates = new int[]{};

    public static int adjustBrightness(int baseColor, int delta) {
        int blue, green, red, alpha;
        alpha = Color.alpha(baseColor);
        red = Color.red(baseColor);
        // Each channel moves by delta and is clamped to 0..255 while alpha is kept; e.g. (51, 102,
        // 204) with delta 80 gives (131, 182, 255), blue capped from 284.
        red = Math.max(Math.min((red + delta), 255), 0);
        blue = Color.blue(baseColor);
        blue = Math.max(Math.min((blue + delta), 255), 0);
        green = Color.green(baseColor);
        green = Math.max(Math.min((green + delta), 255), 0);
        return Color.argb(alpha, red, green, blue);
    }

    public static int blendColors(int color1, int color2, float ratio) {
        // Ratio 0 returns color1's RGB and 1 returns color2's; the result is always opaque, as
        // Color.rgb drops both alphas.
        float inverseRatio = 1 - ratio;

        float r1 = Color.red(color1) / 255f;
        float g1 = Color.green(color1) / 255f;
        float b1 = Color.blue(color1) / 255f;
        float r2 = Color.red(color2) / 255f;
        float g2 = Color.green(color2) / 255f;
        float b2 = Color.blue(color2) / 255f;

        // blend color2 with color1
        float rMix = (r1 * inverseRatio + r2 * ratio);
        float gMix = (g1 * inverseRatio + g2 * ratio);
        float bMix = (b1 * inverseRatio + b2 * ratio);

        // Casting truncates: black and white at 0.5 give 0.5 × 255 = 127.5, so each channel
        // becomes 127.
        return Color.rgb(((int) (rMix * 255.0f)), ((int) (gMix * 255.0f)), ((int) (bMix * 255.0f)));
    }

    public static SpannableStringBuilder createColoredText(String text, int colorID) {
        ForegroundColorSpan span = new ForegroundColorSpan(colorID);
        SpannableStringBuilder result = new SpannableStringBuilder(text);
        // The span covers the whole text; text must not be empty, since an exclusive-exclusive
        // span of zero length is rejected.
        result.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    public static ColorStateList createTintList(int selectedColor, int emptyColor) {
        // emptyStates matches every state, so it must stay last or selectedColor would never be
        // used.
        int[][] states = new int[][]{selectedStates, emptyStates};
        int[] colors = new int[]{selectedColor, emptyColor};
        return new ColorStateList(states, colors);
    }

    private static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static Drawable tintDrawable(Drawable drawable, int colorID) {
        // mutate gives this drawable its own state, so other drawables loaded from the same
        // resource are not tinted.
        drawable.mutate().setTint(colorID);
        return drawable;
    }

    private static Drawable applyTintList(Drawable drawable, ColorStateList tints) {
        drawable = drawable.mutate();
        // The wrapped drawable is returned and must be the one set on the view, as tintMenuIcon
        // does.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, tints);
        return drawable;
    }

    public static void tintMenuIcon(MenuItem item, int color) {
        Drawable icon = item.getIcon();

        if (icon != null) {
            // A disabled item shows the colour at 40% alpha; any other state gets the colour as
            // given.
            ColorStateList tints = new ColorStateList(
                    new int[][]{disabledStates, emptyStates},
                    new int[]{ThemeHelper.adjustAlpha(color, 0.4f), color}
            );
            icon = applyTintList(icon, tints);
            item.setIcon(icon);
        }
    }

    public static void tintHomeUpIndicator(Activity context, ActionBar actionBar, int color) {
        TypedArray attr = context.obtainStyledAttributes(new int[]
                {android.R.attr.homeAsUpIndicator});
        Drawable drawable = attr.getDrawable(0);
        // The drawable is read before recycle; the theme must define a home-as-up drawable, since
        // a null one cannot be tinted.
        attr.recycle();
        actionBar.setHomeAsUpIndicator(tintDrawable(drawable, color));
    }

    public static void tintTextImageView(Activity activity, String text, int color) {
        ViewGroup v = (ViewGroup) activity.getWindow().getDecorView();
        // Waiting for a layout pass lets the search see views that are already built.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ArrayList<View> items = new ArrayList<>();
                // Matches content descriptions containing text, ignoring case; only the first
                // match is tinted, and only when it is an ImageView.
                v.findViewsWithText(items, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (items.size() > 0 && items.get(0) instanceof ImageView) {
                    tintImageView((ImageView) items.get(0), color);
                }
                // Removed after the first layout pass whether or not a view was found, so the tint
                // is tried once.
                removeLayoutListener(v, this);
            }
        });
    }

    // This util method can tint view's background and drawable.
    public static void tintImageView(ImageView imageView, int color) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            // The image drawable takes priority; the background is tinted only when there is none.
            if (drawable != null) {
                imageView.setImageDrawable(tintDrawable(drawable, color));
            } else {
                Drawable background = imageView.getBackground();
                if (background != null) {
                    imageView.setBackground(tintDrawable(background, color));
                }
            }
        }
    }

    /** Thumb in the accent colour when on and the background colour when off; track the same at 40%. */
    public static void tintSwitch(Switch switchWidget, int accentColor, int textColor, int backgroundColor) {
        int[][] states = {{android.R.attr.state_checked}, {}};
        switchWidget.setThumbTintList(new ColorStateList(states,
                new int[]{accentColor, backgroundColor}));
        // When off, the track uses the text colour at 40%, not the background colour.
        switchWidget.setTrackTintList(new ColorStateList(states,
                new int[]{ThemeHelper.adjustAlpha(accentColor, 0.4f), ThemeHelper.adjustAlpha(textColor, 0.4f)}));
    }

    /** Box in the accent colour when checked, in the text colour when not. */
    public static void tintCheckBox(CheckBox checkBox, int accentColor, int textColor) {
        checkBox.setButtonTintList(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{accentColor, textColor}));
    }
}
