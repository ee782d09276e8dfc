package com.teltario.deskclock.widget.timeroller;

import com.teltario.deskclock.widget.BaseWidgetConfigure;

public class TimeRollerWidgetConfigure extends BaseWidgetConfigure {
    @Override
    public void applyWidgetSettings(String skinName, String clockType, String clockSize) {
        // The widget type is set before the base class applies the settings, so that step sees
        // this widget's type.
        setWidgetType(2);
        super.applyWidgetSettings(skinName, clockType, clockSize);
    }
}
