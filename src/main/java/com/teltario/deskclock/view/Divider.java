/*
 * A plain view painted in the theme's divider color, read from ThemeHelper when it is constructed.
 */
package com.teltario.deskclock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import app.theme.ThemeHelper;

public class Divider extends View {
    public Divider(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyBackground(context);
    }

    /**
     * Runs only from the constructor, so the color isn't updated afterwards.
     */
    private void applyBackground(@NonNull Context context) {
        setBackgroundColor(ThemeHelper.getDividerColor(context));
    }
}
