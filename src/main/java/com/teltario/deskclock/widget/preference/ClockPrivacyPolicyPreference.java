/*
 * Extends PrivacyPolicyPreference only to recolor its row after the base bind. While ThemeHelper
 * reports an applied theme, the title takes the text color and the summary takes that color
 * through adjustAlpha at 0.65; otherwise the base class's colors are left as they are.
 */
package com.teltario.deskclock.widget.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltario.commonui.preference.PrivacyPolicyPreference;
import app.theme.ThemeHelper;

public class ClockPrivacyPolicyPreference extends PrivacyPolicyPreference {
    private ThemeHelper colors;

    public ClockPrivacyPolicyPreference(Context context, AttributeSet attrs) {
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
