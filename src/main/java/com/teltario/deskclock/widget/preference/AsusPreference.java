package com.teltario.deskclock.widget.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltario.deskclock.theme.ThemeColors;

/**
 * Plain preference with themed title and summary; a disabled title is dimmed to 50% alpha.
 */
public class AsusPreference extends Preference{
    private ThemeColors colors;

    public AsusPreference(Context context, AttributeSet attrs) {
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
                if(!isEnabled()){
                    title.setTextColor(ThemeColors.applyAlpha(colors.textColor, 0.5f));
                }
            }
            TextView summary = (TextView) view.findViewById(android.R.id.summary);
            if(summary != null){
                summary.setTextColor(ThemeColors.applyAlpha(colors.textColor, 0.65f));
            }
        }
    }
}
