/*
 * Keeps a process-wide count of active widget types in widgetTypeNumber and mirrors it to the
 * default preference WIDGET_EXIST_HELP. It starts WidgetUtil's minute updates while any widget
 * exists and cancels them when the count drops to zero. The static count is 0 again after a
 * process restart, so onDisabled, onUpdate and onReceive rebuild it from the stored counter or
 * from a third of the number of entries in the widget preference file. Per-widget location and
 * zone entries are seeded on first update and removed on deletion, keyed by the widgetType that
 * subclasses set.
 */
package com.teltario.deskclock.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.widget.WidgetUtil;

import java.util.TimeZone;

public class MyWidgetProvider extends AppWidgetProvider {
    private int widgetType;
    private String TAG = "widgetprovider";
    /**
     * Static, so it is shared by every provider subclass in the process; a value of 0 also means
     * it has not been restored yet.
     */
    public static int widgetTypeNumber = 0;
    private static String WIDGET_TYPE_NUMBER = "widget_type_number";
    public static String WIDGET_EXIST_HELP = "widget_exist_help";

    public void onEnabled(Context context) {
        super.onEnabled(context);

        // update the widget type number
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (widgetTypeNumber == 0) {
            WidgetUtil.refreshWidgets(context, widgetType);
        }
        // Each provider type being enabled adds one, and the new count is stored.
        widgetTypeNumber++;
        prefs.edit().putInt(WIDGET_EXIST_HELP, widgetTypeNumber).commit();
    }

    public void onDisabled(Context context) {
        super.onDisabled(context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // After a restart the stored counter is used. If none was stored, -1 becomes -2 below,
        // which is <= 0, so the service stops and -2 is stored.
        if (widgetTypeNumber == 0) {
            widgetTypeNumber = prefs.getInt(WIDGET_EXIST_HELP, -1);
        }

        widgetTypeNumber--;

        if (widgetTypeNumber <= 0) {
            WidgetUtil.cancelUpdateAlarm(context);
        }
        prefs.edit().putInt(WIDGET_EXIST_HELP, widgetTypeNumber).commit();

    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (widgetTypeNumber == 0) {
            SharedPreferences prefs_widget = context.getSharedPreferences(
                    "com.teltario.deskclock.widget", Context.MODE_MULTI_PROCESS);
            if (prefs.getAll() != null) {
                // The count is taken as a third of the entries in the widget file, on the basis of
                // three entries per widget; for example, 6 entries give 2.
                int num = prefs_widget.getAll().size() / 3;
                widgetTypeNumber = num;
            }
        }

        // Runs only when the counter was never stored: every given widget gets the device's
        // default zone ID, with that zone's display name as its location.
        if (prefs.getInt(WIDGET_EXIST_HELP, -1) == -1) {
            SharedPreferences.Editor prefs_widget_edit = context.getSharedPreferences(
                    "com.teltario.deskclock.widget", Context.MODE_MULTI_PROCESS).edit();
            String city = java.util.TimeZone.getDefault().getDisplayName();
            String timezone = java.util.TimeZone.getDefault().getID();
            for (int i = 0; i < appWidgetIds.length; i++) {

                prefs_widget_edit.putString("location_" + appWidgetIds[i], city);
                prefs_widget_edit.putString(widgetType + "_" + appWidgetIds[i], timezone);
            }
            prefs_widget_edit.commit();
            widgetTypeNumber++;
        }
        WidgetUtil.refreshWidgets(context, widgetType);

    }

    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        SharedPreferences.Editor prefs = context.getSharedPreferences("com.teltario.deskclock.widget",
                Context.MODE_MULTI_PROCESS).edit();
        for (int i = 0; i < appWidgetIds.length; i++) {
            // Removes the same zone and location keys that onUpdate and the configure activity
            // write for each deleted widget.
            prefs.remove(widgetType + "_" + appWidgetIds[i]);
            prefs.remove("location_" + appWidgetIds[i]);
            prefs.remove("cityid_" + appWidgetIds[i]);
        }
        prefs.commit();
    }

    public synchronized void setWidgetType(int type) {
        widgetType = type;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // On this action the count is recomputed from the widget file, and the service is started
        // again only when the count differs.
        if ("appwidget.action.APPWIDGET_VISIBILITY_CHANGED".equals(intent.getAction())) {
            SharedPreferences prefs = context.getSharedPreferences("com.teltario.deskclock.widget",
                    Context.MODE_MULTI_PROCESS);
            if (prefs.getAll() != null) {
                int num = prefs.getAll().size() / 3;
                if (num != widgetTypeNumber) {
                    WidgetUtil.refreshWidgets(context, widgetType);
                    widgetTypeNumber = num;
                }
            }
        } else if ("com.teltario.deskclock.widget.alarmmanager_update".equals(intent.getAction())
                || "com.teltario.deskclock.widget.fenletia.action".equals(intent.getAction())
                || "com.teltario.deskclock.NEXT_ALARM_CHANGED".equals(intent.getAction())
                || "com.teltario.deskclock.widget.city_updated".equals(intent.getAction())) {
            // The minute tick, a finished configure screen, a new next alarm and a change of the
            // saved cities redraw this type.
            WidgetUtil.refreshWidgets(context, widgetType);
        }
    }
}
