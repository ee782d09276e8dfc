/*
 * List preference that recolors its row on each bind while a theme is applied. The title gets
 * ThemeHelper's text color and the summary gets that color through adjustAlpha at 0.65. Without a
 * theme it leaves the base class colors, and its selection dialog is not restyled here.
 */
package com.teltario.deskclock.widget.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.theme.ThemeHelper;

public class AsusListPreference extends ListPreference{
    private ThemeHelper colors;

    public AsusListPreference(Context context, AttributeSet attrs) {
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
            }
            TextView summary = (TextView) view.findViewById(android.R.id.summary);
            if(summary != null){
                summary.setTextColor(ThemeHelper.adjustAlpha(colors.textColor, 0.65f));
            }
        }
    }
}
