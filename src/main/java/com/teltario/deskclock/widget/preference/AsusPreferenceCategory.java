/*
 * Category header that paints its title text and an optional R.id.line view with ThemeHelper's
 * theme color on every bind. Unlike the other themed preferences it does not check isThemeApplied,
 * so it uses whatever themeColor ThemeHelper holds even when no theme is applied.
 */
package com.teltario.deskclock.widget.preference;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltario.deskclock.R;
import app.theme.ThemeHelper;

public class AsusPreferenceCategory extends PreferenceCategory{
    private ThemeHelper colors;

    public AsusPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        colors = ThemeHelper.getInstance(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        if(title != null){
            title.setTextColor(colors.themeColor);
        }
        View line = view.findViewById(R.id.line);
        if(line != null){
            line.setBackgroundColor(colors.themeColor);
        }
    }
}
