/*
 * Keeps a per-widget preferences store in step with the clock widgets actually placed for two
 * provider classes, and drives their periodic refresh. Each widget owns three string entries keyed
 * by its id: a type-prefixed time zone id, a location name and a city id, all written by
 * saveLocation. refreshWidgets first reconciles the store through correctWidgetData, then, if any
 * widget exists, updates them and arms an exact alarm for the next minute boundary.
 * cancelUpdateAlarm disarms that alarm using an identically built PendingIntent.
 */
package app.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import app.alarm.util.DeviceUtil;

import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.widget.WidgetUpdater;
import com.teltario.deskclock.widget.fenletia.FenleTiaWidgetProvider;
import com.teltario.deskclock.widget.timeroller.TimeRollerWidgetProvider;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public abstract class WidgetUtil {

    private static final String logTag = DeviceUtil.logPrefix + WidgetUtil.class.getSimpleName();

    /**
     * Returns the widget count reported by AppWidgetManager, not the stored count; stored entries
     * are rebuilt only when the two counts differ, which drops entries of removed widgets.
     */
    public static int correctWidgetData(Context context)
    {
        int numberStoredInWidget = 0;
        int numberSavedInSharedPreference = 0;
        SharedPreferences.Editor localEditor;
        String strDefValue = null;
        String strLocIndex = null;
        String cityid = null;

        numberStoredInWidget = countStoredWidgets(context);
        numberSavedInSharedPreference = countAllWidgets(context);
        if (DeviceUtil.debug) {
            Log.i(logTag, "correctWidgetData shared/system = " + numberStoredInWidget + "/" + numberSavedInSharedPreference);
        }

        if (numberStoredInWidget != numberSavedInSharedPreference)
        {
            final SharedPreferences widgetPrefs = PrefsUtil.getSharedPreferences(context, WIDGET_PREFS_NAME, 4);
            localEditor = PrefsUtil.getSharedPreferences(context ,WIDGET_PREFS_NAME ,4).edit();
            // Initial defaults for a widget without stored values are the device time zone's
            // display name and id, with CLocal as the city id.
            strDefValue = TimeZone.getDefault().getDisplayName();
            strLocIndex = TimeZone.getDefault().getID();
            // The clear is only queued in the editor; reads below still go to widgetPrefs, and on
            // commit the clear is applied before the puts, so live widgets keep their old values.
            localEditor.clear();// clear everything, then write back the entries of existing widgets
            cityid = "CLocal";

            // Walks every type id from WIDGET_TYPE_PM to WIDGET_TYPE_HL, so the type constants
            // must stay contiguous.
            for (int widgetType = WIDGET_TYPE_PM; widgetType <= WIDGET_TYPE_HL; widgetType++) {
                int[] widgetIds = getWidgetIds(context, widgetType);
                if (widgetIds != null) {
                    for (int appWidgetId : widgetIds) {
                        // For a type-1 widget with id 42 the keys are 1_42, location_42 and
                        // cityid_42.
                        strLocIndex = widgetPrefs.getString(widgetType + "_" + appWidgetId, strLocIndex);
                        strDefValue = widgetPrefs.getString(WIDGET_LOCATION_KEY + "_" + appWidgetId, strDefValue);
                        cityid = widgetPrefs.getString(WIDGET_CITY_ID + "_" + appWidgetId, cityid);
                        localEditor.putString(widgetType + "_" + appWidgetId, strLocIndex);
                        localEditor.putString(WIDGET_LOCATION_KEY + "_" + appWidgetId, strDefValue);
                        localEditor.putString(WIDGET_CITY_ID + "_" + appWidgetId, cityid);
                    }
                }
            }

            localEditor.commit();
        }

        return numberSavedInSharedPreference;
    }

    /**
     * Returns the ids placed for the provider class of the given type, or null when there is no
     * manager or the type is unknown.
     */
    private static int[] getWidgetIds(Context context, int widgetType)
    {
        AppWidgetManager localAppWidgetManager = AppWidgetManager.getInstance(context);
        if(localAppWidgetManager == null)
            return null;

        switch (widgetType) {
            case WIDGET_TYPE_PM:
                ComponentName localComponentName = new ComponentName(context, FenleTiaWidgetProvider.class);
                return localAppWidgetManager.getAppWidgetIds(localComponentName);
            case WIDGET_TYPE_HL:
                ComponentName localComponentName2 = new ComponentName(context, TimeRollerWidgetProvider.class);
                return localAppWidgetManager.getAppWidgetIds(localComponentName2);
        }

        return null;
    }


    /**
     * Counts placed widgets of one type; a null manager, an unknown type or a null id array all
     * yield 0.
     */
    private static int countWidgets(Context context, AppWidgetManager manager, int widgetType) {
        if (manager != null) {
            int[] widgetIds = null;
            switch (widgetType) {
                case WIDGET_TYPE_PM:
                    ComponentName localComponentName = new ComponentName(context, FenleTiaWidgetProvider.class);
                    widgetIds = manager.getAppWidgetIds(localComponentName);
                    break;
                case WIDGET_TYPE_HL:
                    ComponentName localComponentName2 = new ComponentName(context, TimeRollerWidgetProvider.class);
                    widgetIds = manager.getAppWidgetIds(localComponentName2);
                    break;
            }

            if (widgetIds != null) {
                return widgetIds.length;
            }
        }

        return 0;
    }


    /**
     * Sums the counts over both widget types, giving the system-side total compared in
     * correctWidgetData.
     */
    private static int countAllWidgets(Context context){
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        if (widgetManager != null) {
            int sum = 0;
            for (int widgetType = WIDGET_TYPE_PM; widgetType <= WIDGET_TYPE_HL; widgetType++) {
                sum += countWidgets(context, widgetManager, widgetType);
            }
            return sum;
        }

        return 0;
    }


    /**
     * Counts stored widgets by counting keys that are neither location_ nor cityid_ entries, so
     * each widget adds one for its type-prefixed time zone key; any other key in this store also
     * counts.
     */
    private static int countStoredWidgets(Context context) {

        final SharedPreferences widgetPrefs = PrefsUtil.getSharedPreferences(context, WIDGET_PREFS_NAME, 4); //MODE_MULTI_PROCESS

        Map<String, ?> storedWidgetList = widgetPrefs.getAll();
        int num = 0;
        if(storedWidgetList != null) {
            Set<String> locations = widgetPrefs.getAll().keySet();

            for (String item : locations) {
                if (!(item.startsWith(WIDGET_LOCATION_KEY + "_") || item.startsWith(WIDGET_CITY_ID + "_"))) {
                    num++;
                }
            }
        }

        return num;
    }

    /**
     * Both arming and cancelling use this; the fixed action, package and request code 0 make them
     * resolve to the same PendingIntent, which FLAG_UPDATE_CURRENT reuses.
     */
    private static PendingIntent createUpdatePendingIntent(Context context) {
        Intent updateIntent = new Intent("com.teltario.deskclock.widget.alarmmanager_update");
        updateIntent.setPackage(context.getPackageName());

        return PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void scheduleAlarmToUpdate(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long now = System.currentTimeMillis();
        long minutesInMillis = 60 * 1000;

        // Rounds up to the next whole minute: now = 125000 gives 125000 + 60000 - 5000 = 180000,
        // and an exact boundary such as 120000 also moves a full minute to 180000.
        long triggerTime = now + minutesInMillis - (now % minutesInMillis);

        Intent updateIntent = new Intent("com.teltario.deskclock.widget.alarmmanager_update");
        updateIntent.setPackage(context.getPackageName());

        // RTC fires on wall-clock time without waking the device, and setExact arms a single shot,
        // so each minute needs a new call.
        alarmManager.setExact(AlarmManager.RTC, triggerTime, createUpdatePendingIntent(context)
        );
        if (DeviceUtil.debug) {
            Log.i(logTag, "scheduleAlarmToUpdate, trigger time: " + DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(triggerTime)));
        }
    }

    /**
     * Matches the armed alarm because createUpdatePendingIntent rebuilds an equal intent with the
     * same request code.
     */
    public static void cancelUpdateAlarm(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createUpdatePendingIntent(context));

        if (DeviceUtil.debug) {
            Log.i(logTag, "cancelAlarmToUpdate");
        }
    }

    /**
     * Widget type ids, which also prefix the time zone keys, as in 1_42.
     */
    private static final int WIDGET_TYPE_PM = 1;
    private static final int WIDGET_TYPE_HL = 2;
    private static final String WIDGET_LOCATION_KEY = "location";
    private static final String WIDGET_CITY_ID = "cityid";
    public static final String WIDGET_PREFS_NAME = "com.teltario.deskclock.widget";

    /**
     * Reconciles stored entries first, then updates and reschedules only when at least one widget
     * is placed, so with none left no new alarm is armed.
     */
    public static void refreshWidgets(Context context, int type) {
        int num = correctWidgetData(context);

        if(num != 0) {
            WidgetUpdater widgetUpdater = new WidgetUpdater();
            widgetUpdater.updateWidgets(context, type);

            scheduleAlarmToUpdate(context);
        }
    }

    public static void sendLayoutUpdateBroadcast(Context context)
    {
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.teltario.deskclock.UPDATE_DIGITAL_WIDGET_LAYOUT");
        // setPackage limits delivery to receivers in this app.
        updateIntent.setPackage(context.getPackageName());
        context.sendBroadcast(updateIntent);
    }

    /**
     * Overwrites the three entries for one widget; commit writes synchronously, so a following
     * count in correctWidgetData sees them.
     */
    public static void saveLocation(Context context, int appWidgetId, int widgetType, String timeZoneId, String location, String cityId) {
        //save to the SharedPreference
        SharedPreferences.Editor localEditor = PrefsUtil.getSharedPreferences(context ,WIDGET_PREFS_NAME ,4).edit();
        localEditor.putString(widgetType + "_" + appWidgetId, timeZoneId);
        localEditor.putString(WIDGET_LOCATION_KEY + "_" + appWidgetId, location);
        localEditor.putString(WIDGET_CITY_ID + "_" + appWidgetId, cityId);
        localEditor.commit();
    }
}
