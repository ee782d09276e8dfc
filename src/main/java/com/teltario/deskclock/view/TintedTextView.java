/*
 * A TextView recolored at construction so its enabled text uses the theme text color from
 * ThemeHelper, keeping the inflated disabled color.
 */
package com.teltario.deskclock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.theme.ThemeHelper;

@SuppressLint("AppCompatCustomView")
public class TintedTextView extends TextView {
    public TintedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTint(context);
    }

    private void applyTint(@NonNull Context context) {
        final int textColor = ThemeHelper.getInstance(context).textColor;
        // Looks up the inflated color for a state set without state_enabled; if the inflated
        // colors have no such entry, textColor comes back and both states end up the same.
        final int disableColor = getTextColors().getColorForState(new int[] {-android.R.attr.state_enabled}, textColor);

        final int states[][] = {{android.R.attr.state_enabled}, {-android.R.attr.state_enabled},};
        final int colors[] = {textColor, disableColor};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        setTextColor(colorStateList);
    }
}
