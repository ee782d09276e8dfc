/*
 * Reads single theme attributes as a color, color state list or drawable, and reports the UI mode.
 * Each resolver obtains a one-attribute TypedArray from the context's theme for the given style
 * resource, reads index 0 and recycles the array. An attr of 0 skips the lookup and yields 0 or
 * null.
 */
package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public abstract class ThemeAttributes {

    public static int resolveThemeColor(Context context, int themeResId, int attr) {
        TypedArray obtainStyledAttributes;
        int color = 0;
        if (attr != 0) {
            obtainStyledAttributes = context.getTheme().obtainStyledAttributes(themeResId, new int[]{attr});
            color = obtainStyledAttributes.getColor(0, 0);
            obtainStyledAttributes.recycle();
        }
        return color;
    }

    public static ColorStateList resolveThemeColorStateList(Context context, int themeResId, int attr) {
        TypedArray obtainStyledAttributes;
        ColorStateList colorStateList = null;
        if (attr != 0) {
            obtainStyledAttributes = context.getTheme().obtainStyledAttributes(themeResId, new int[]{attr});
            colorStateList = obtainStyledAttributes.getColorStateList(0);
            obtainStyledAttributes.recycle();
        }
        return colorStateList;
    }

    public static Drawable resolveThemeDrawable(Context context, int themeResId, int attr) {
        TypedArray obtainStyledAttributes;
        Drawable drawable = null;
        if (attr != 0) {
            obtainStyledAttributes = context.getTheme().obtainStyledAttributes(themeResId, new int[]{attr});
            drawable = obtainStyledAttributes.getDrawable(0);
            obtainStyledAttributes.recycle();
        }
        return drawable;
    }

    public static boolean isDayMode(Context context) {
        // Masks uiMode with 48 and returns true whenever the masked value is anything but 32, so
        // an undefined value also counts as day mode.
        return (context.getResources().getConfiguration().uiMode & 48) != 32;
    }
}
