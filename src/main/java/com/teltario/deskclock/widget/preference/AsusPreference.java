/*
 * Plain preference row recolored from ThemeHelper on every bind while a theme is applied. The
 * title gets the text color, or that color through adjustAlpha at 0.5 when the preference is
 * disabled, and the summary gets it at 0.65. With no theme applied, the base class colors stay.
 */
package com.teltario.deskclock.widget.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.theme.ThemeHelper;

public class AsusPreference extends Preference{
    private ThemeHelper colors;

    public AsusPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        colors = ThemeHelper.getInstance(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if(colors.isThemeApplied()){
            TextView title = (TextView) view.findViewById(android.R.id.title);
            if(title != null){
                title.setTextColor(colors.textColor);
                if(!isEnabled()){
                    title.setTextColor(ThemeHelper.adjustAlpha(colors.textColor, 0.5f));
                }
            }
            TextView summary = (TextView) view.findViewById(android.R.id.summary);
            if(summary != null){
                summary.setTextColor(ThemeHelper.adjustAlpha(colors.textColor, 0.65f));
            }
        }
    }
}
