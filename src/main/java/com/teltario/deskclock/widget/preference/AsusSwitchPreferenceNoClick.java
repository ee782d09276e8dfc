/*
 * Switch preference whose row click does nothing, so only the switch inside its custom widget
 * layout changes the value. The switch's initial state comes from setPendingChecked, not from the
 * stored checked state. Each toggle is offered to the change listener before setChecked saves it.
 * While a theme is applied, binding also sets the theme colors, a tinted divider and an optional
 * summary content description.
 */
package com.teltario.deskclock.widget.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.teltario.deskclock.R;
import app.theme.ThemeHelper;
import app.theme.TintManager;

public class AsusSwitchPreferenceNoClick extends SwitchPreference {
    private ThemeHelper colors;
    private Switch switchWidget;
    private boolean pendingChecked;
    private CharSequence contentDescription;

    public AsusSwitchPreferenceNoClick(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.asusres_preference_widget_switch_with_divider);
        colors = ThemeHelper.getInstance(context);
    }

    @Override
    protected void onClick() {
        //do nothing
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        switchWidget = (Switch) view.findViewById(R.id.switch_widget);
        // Callers must call setPendingChecked before the row is bound, because the switch shows
        // pendingChecked and setChecked does not update it.
        switchWidget.setChecked(pendingChecked);
        switchWidget.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!callChangeListener(b)) {
                    // A rejected toggle flips the switch back, so it matches the unchanged
                    // preference value.
                    compoundButton.setChecked(!b);
                    return;
                }
                setChecked(b);
            }
        });


        if(colors.isThemeApplied()){
            TextView title = (TextView) view.findViewById(android.R.id.title);
            if(title != null){
                title.setTextColor(colors.textColor);
            }
            TextView summary = (TextView) view.findViewById(android.R.id.summary);
            if(summary != null){
                summary.setTextColor(ThemeHelper.adjustAlpha(colors.textColor, 0.65f));
            }
            TintManager.tintSwitch(switchWidget, colors.themeColor, colors.textColor, colors.backgroundColor);
            View divider = view.findViewById(R.id.switch_divider_line);
            if(divider != null){
                // A ColorStateList with one empty state set matches every state, so the divider
                // uses the text color through adjustAlpha at 0.4 in all states.
                divider.setBackgroundTintList(new ColorStateList(new int[][]{ new int[0]}, new int[]{ThemeHelper.adjustAlpha(colors.textColor, 0.4f)}));
            }
            // The description is applied only inside the themed branch, and only to the summary
            // view.
            if(contentDescription != null){
                summary.setContentDescription(contentDescription);
            }
        }
    }

    public void setPendingChecked(boolean pendingChecked) {
        this.pendingChecked = pendingChecked;
    }

    public void setContentDescription(CharSequence contentDescription) {
        this.contentDescription = contentDescription;
    }
}
