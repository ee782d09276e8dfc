package com.teltario.deskclock.widget.timeroller;

import com.teltario.deskclock.widget.MyWidgetProvider;

/**
 * Time-roller world-clock widget (type 2): WidgetUtil keeps it drawn by TimeRollerRefreshAction,
 * configured by TimeRollerWidgetConfigure.
 */
public class TimeRollerWidgetProvider extends MyWidgetProvider {
    public TimeRollerWidgetProvider() {
        setWidgetType(2);
    }
}
