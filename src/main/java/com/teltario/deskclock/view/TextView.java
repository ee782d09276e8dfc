/*
 * Drop-in text view that sets its text color at construction, from each of its three constructors.
 * When a theme is applied it uses ThemeHelper's text color; otherwise it keeps the color from its
 * attributes or style.
 */
package com.teltario.deskclock.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import app.theme.ThemeHelper;

public class TextView extends AppCompatTextView {
    public TextView(Context context) {
        super(context);
        applyThemeColor(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyThemeColor(context);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyThemeColor(context);
    }

    private void applyThemeColor(Context context){
        ThemeHelper themeColors = ThemeHelper.getInstance(context);
        if(themeColors.isThemeApplied()){
            setTextColor(themeColors.textColor);
        }
    }
}
