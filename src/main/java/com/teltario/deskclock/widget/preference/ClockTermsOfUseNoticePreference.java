/*
 * Extends TermsOfUseNoticePreference only to recolor its row after the base bind. While
 * ThemeHelper reports an applied theme, the title takes the text color and the summary takes that
 * color through adjustAlpha at 0.65. Disabled rows are not dimmed, and without a theme the base
 * class colors remain.
 */
package com.teltario.deskclock.widget.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltario.commonui.preference.TermsOfUseNoticePreference;
import app.theme.ThemeHelper;

public class ClockTermsOfUseNoticePreference extends TermsOfUseNoticePreference{
    private ThemeHelper colors;

    public ClockTermsOfUseNoticePreference(Context context, AttributeSet attrs) {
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
