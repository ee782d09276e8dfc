package com.teltario.deskclock.widget.fenletia;

import com.teltario.deskclock.widget.MyWidgetProvider;

/**
 * Paper-folding world-clock widget (type 1): WidgetUtil keeps it drawn by FenleTiaRefreshAction,
 * configured by FenleTiaWidgetConfigure.
 */
public class FenleTiaWidgetProvider extends MyWidgetProvider {
    public FenleTiaWidgetProvider() {
        setWidgetType(1);
    }
}
