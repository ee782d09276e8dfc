/*
 * Builds the ROG digital clock home-screen widget, and rebuilds it whenever the system asks. Three
 * entry points lead to updateWidget: onUpdate passes the ids it is given,
 * onAppWidgetOptionsChanged passes one id, and onReceive passes every id registered under this
 * provider's component. updateWidget builds a portrait view and a landscape view and hands both to
 * the manager as one view. The host shows whichever one matches its current orientation.
 */
package com.teltario.deskclock.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.teltario.deskclock.AlarmUtils;
import com.teltario.deskclock.DeskClock;
import com.teltario.deskclock.R;

/**
 * Define the digital clock widget for ROG model
 */
public class AsusDigitalWidgetRogProvider extends AppWidgetProvider {
    static ComponentName getComponentName(Context context) {
        return new ComponentName(context, AsusDigitalWidgetRogProvider.class);
    }

    /**
     * Each layout is built on its own with its own click handler and am/pm setting. The host shows
     * only one of them at a time, so a widget missing either setting would lack it in that
     * orientation. Both PendingIntents use request code 0 and the same intent, so
     * FLAG_UPDATE_CURRENT keeps reusing one PendingIntent and refreshes its extras.
     */
    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        Intent intent = new Intent(context, DeskClock.class);
        intent.putExtra("deskclock.select.widget.tab", 0);
        intent.putExtra("from", "clock widget");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        RemoteViews portraitView = new RemoteViews(context.getPackageName(), R.layout.asus_digital_widget_rog);
        portraitView.setOnClickPendingIntent(R.id.widget_bg,
                PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // INVISIBLE hides the am/pm text but keeps its space in the layout, so in 24-hour mode the
        // digits stay where they are.
        portraitView.setViewVisibility(R.id.ampm, AlarmUtils.is24Hour(context) ? View.INVISIBLE : View.VISIBLE);

        RemoteViews landscapeView = new RemoteViews(context.getPackageName(), R.layout.asus_digital_widget_rog_land);
        landscapeView.setOnClickPendingIntent(R.id.widget_bg,
                PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        landscapeView.setViewVisibility(R.id.ampm, AlarmUtils.is24Hour(context) ? View.INVISIBLE : View.VISIBLE);

        RemoteViews updateView = new RemoteViews(landscapeView, portraitView);
        appWidgetManager.updateAppWidget(widgetId, updateView);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager
        , int appWidgetId, Bundle newOptions) {

        // newOptions is not read; a resize or options change only rebuilds the same two layouts
        // for this one widget.
        updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive routes standard widget broadcasts to onUpdate, so such a broadcast
        // refreshes the widgets twice: once there and once in the loop below. Any other intent
        // delivered here also refreshes every instance.
        super.onReceive(context, intent);

        if (intent == null) {
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager != null) {
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(getComponentName(context));
            for (int id : appWidgetIds) {
                updateWidget(context, appWidgetManager, id);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManager, id);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
