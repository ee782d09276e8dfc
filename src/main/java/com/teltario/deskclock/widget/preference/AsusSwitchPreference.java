/*
 * Colors are applied only after the base bind and only while a theme is applied. A disabled row
 * gets its title through adjustAlpha at 0.5, the summary always uses 0.65, and the switch is
 * tinted with the theme, text and background colors.
 */
package com.teltario.deskclock.widget.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.teltario.deskclock.R;
import app.theme.ThemeHelper;
import app.theme.TintManager;

/**
 * Switch preference themed from ThemeHelper; the switch is searched for by id first, then in the
 * widget frame.
 */
public class AsusSwitchPreference extends SwitchPreference{
    private ThemeHelper colors;

    public AsusSwitchPreference(Context context) {
        super(context);
        colors = ThemeHelper.getInstance(context);
    }

    public AsusSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        colors = ThemeHelper.getInstance(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Switch switchWidget = (Switch) view.findViewById(R.id.switchWidget);
        // The fallback scan takes the first Switch child of android.R.id.widget_frame, for layouts
        // that do not use R.id.switchWidget.
        if(switchWidget == null){
            ViewGroup widgetFrame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
            if(widgetFrame == null){
                // When neither the switch id nor a widget frame is found, the method returns
                // before theming, so the title and summary keep the base colors too.
                return;
            }
            int count = widgetFrame.getChildCount();
            for(int i = 0; i < count; i++){
                View view1 = widgetFrame.getChildAt(i);
                if(view1 instanceof Switch){
                    switchWidget = (Switch) view1;
                    break;
                }
            }
        }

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
            TintManager.tintSwitch(switchWidget, colors.themeColor, colors.textColor, colors.backgroundColor);
        }
    }

}
