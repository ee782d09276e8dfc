/*
 * Redraws all placed widgets of one kind from per-widget city settings. The type picks the
 * renderer, the provider whose widget ids are listed, and the configure activity that the renderer
 * wires in. Each id then gets fresh RemoteViews, built in three renderer steps and pushed with
 * updateAppWidget.
 */
package com.teltario.deskclock.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import app.widget.WidgetUtil;

import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.widget.fenletia.FenleTiaRefreshAction;
import com.teltario.deskclock.widget.fenletia.FenleTiaWidgetConfigure;
import com.teltario.deskclock.widget.fenletia.FenleTiaWidgetProvider;
import com.teltario.deskclock.widget.timeroller.TimeRollerRefreshAction;
import com.teltario.deskclock.widget.timeroller.TimeRollerWidgetConfigure;
import com.teltario.deskclock.widget.timeroller.TimeRollerWidgetProvider;

import java.util.TimeZone;

/**
 * Draws every placed widget of one type (1 paper folding, 2 time roller) for the city stored
 * under its id ("<type>_<id>" zone, "location_<id>" name) and hands it to the widget host.
 */
public class WidgetUpdater {

    public void updateWidgets(Context context, int type) {
        WidgetActionAbs renderer;
        Class<?> provider;
        Class<?> configure;
        if (type == 1) {
            renderer = FenleTiaRefreshAction.getInstance();
            provider = FenleTiaWidgetProvider.class;
            configure = FenleTiaWidgetConfigure.class;
        } else if (type == 2) {
            renderer = TimeRollerRefreshAction.getInstance();
            provider = TimeRollerWidgetProvider.class;
            configure = TimeRollerWidgetConfigure.class;
        } else {
            // Any type other than 1 or 2 redraws nothing.
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The widget preference file is requested with MODE_MULTI_PROCESS.
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(context, WidgetUtil.WIDGET_PREFS_NAME,
                Context.MODE_MULTI_PROCESS);
        for (int id : manager.getAppWidgetIds(new ComponentName(context, provider))) {
            // Keys are per type and id, so type 2 with id 17 reads "2_17"; a widget with no saved
            // city shows the device's default zone and that zone's display name.
            String zone = prefs.getString(type + "_" + id, TimeZone.getDefault().getID());
            String location = prefs.getString("location_" + id, TimeZone.getDefault().getDisplayName());
            // Each widget gets its own RemoteViews, fully built before updateAppWidget sends it to
            // the host.
            RemoteViews views = renderer.getRemoteViews(context);
            renderer.setWidgetBehavior(context, views, zone);
            renderer.cityBehavior(context, views, zone, location, id, configure);
            manager.updateAppWidget(id, views);
        }
    }
}
