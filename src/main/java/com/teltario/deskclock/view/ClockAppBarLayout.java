/*
 * Builds the app bar with ThemeHelper's system theme instead of the caller's theme, by wrapping
 * the context before the superclass reads appBarLayoutStyle and its other attributes.
 */
package com.teltario.deskclock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import app.resources.ThemeHelper;
import com.teltario.commonresx.widget.AsusResxAppBarLayout;
import com.teltario.deskclock.R;

public class ClockAppBarLayout extends AsusResxAppBarLayout {
    public ClockAppBarLayout(Context context, AttributeSet attributeSet) {
        super(new ContextThemeWrapper(context, ThemeHelper.getSystemTheme(context))
                , attributeSet, R.attr.appBarLayoutStyle);
    }
}
