package com.teltario.deskclock.widget.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltario.deskclock.theme.ThemeColors;

/**
 * Edit-text preference whose title and summary take the theme text color when a theme is applied.
 */
public class AsusEditTextPreference extends EditTextPreference{
    private ThemeColors colors;

    public AsusEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        colors = ThemeColors.getInstance(context);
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
                // The summary is at 65% alpha; the title has no disabled dimming here.
                summary.setTextColor(ThemeColors.applyAlpha(colors.textColor, 0.65f));
            }
        }
    }
}
