/*
 * Check box preference that recolors its row from ThemeHelper each time it is bound, but only
 * while a theme is applied. Without a theme, the views keep the colors set by the base class.
 */
package com.teltario.deskclock.widget.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.theme.ThemeHelper;
import app.theme.TintManager;

public class AsusCheckBoxPreference extends CheckBoxPreference{
    private ThemeHelper colors;

    public AsusCheckBoxPreference(Context context) {
        super(context);
        colors = ThemeHelper.getInstance(context);
    }

    public AsusCheckBoxPreference(Context context, AttributeSet attrs) {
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
                // A disabled row overrides the color just set with the text color passed through
                // adjustAlpha at 0.5. The summary always uses 0.65.
                if(!isEnabled()){
                    title.setTextColor(ThemeHelper.adjustAlpha(colors.textColor, 0.5f));
                }
            }
            TextView summary = (TextView) view.findViewById(android.R.id.summary);
            if(summary != null){
                summary.setTextColor(ThemeHelper.adjustAlpha(colors.textColor, 0.65f));
            }
            CheckBox checkBox = (CheckBox) view.findViewById(android.R.id.checkbox);
            if(checkBox != null){
                // The check box is tinted with both the theme color and the text color through
                // TintManager.
                TintManager.tintCheckBox(checkBox, colors.themeColor, colors.textColor);
            }
        }
    }
}
