/*
 * Edit text preference whose bound title takes ThemeHelper's text color and whose summary takes
 * that color through adjustAlpha at 0.65. Both apply only while a theme is applied. Unlike the
 * check box and plain preference versions, a disabled row gets no separate title color.
 */
package com.teltario.deskclock.widget.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.theme.ThemeHelper;

public class AsusEditTextPreference extends EditTextPreference{
    private ThemeHelper colors;

    public AsusEditTextPreference(Context context, AttributeSet attrs) {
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
