/*
 * Checks the home-screen clock widgets under Robolectric's AppWidgetManager shadow. Widgets are
 * created from a provider and layout, and their configure screens pick a city and write its zone,
 * name and id into the widget preferences under keys that include the widget id. The drawn views
 * are read back and their dates, times and AM/PM text compared with the current time in that
 * city's zone. Setup saves Tokyo and Honolulu as the user's cities and sets 24-hour mode. The
 * tests then follow the widgets through later events: the 12/24 switch, the minute tick alarm, a
 * newly saved alarm and a city added from the configure screen.
 */
package com.teltario.deskclock.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextClock;
import android.widget.TextView;

import app.city.CityPrefs;

import com.teltario.deskclock.Alarm;
import com.teltario.deskclock.AlarmUtils;
import com.teltario.deskclock.DeskClock;
import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;
import com.teltario.deskclock.widget.fenletia.FenleTiaWidgetConfigure;
import com.teltario.deskclock.widget.fenletia.FenleTiaWidgetProvider;
import com.teltario.deskclock.widget.timeroller.TimeRollerWidgetConfigure;
import com.teltario.deskclock.widget.timeroller.TimeRollerWidgetProvider;
import com.teltario.deskclock.worldclock.CityObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    /**
     * Widget settings live in their own preferences file; the configure tests read keys made of a
     * prefix and the widget id from it.
     */
    private final SharedPreferences widgetPrefs = app.getSharedPreferences("com.teltario.deskclock.widget", 0);

    /**
     * Set in setup to the saved city whose zone is Asia/Tokyo, and used to check the city id the
     * configure screen stores.
     */
    private String tokyoId;

    @Before
    public void saveCities() {
        // the framework's clock (android.text.format.Time) starts at 1970 under Robolectric
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(app);
        LinkedHashMap<String, CityObj> cities = new LinkedHashMap<>();
        // Keeps only Tokyo and Honolulu from the full city list, in list order, keyed by city id.
        for (CityObj city : PrefsUtil.loadCityList(app)) {
            if (city.cityName.equals("Tokyo") || city.cityName.equals("Honolulu")) {
                cities.put(city.cityId, city);
                tokyoId = city.timezone.equals("Asia/Tokyo") ? city.cityId : tokyoId;
            }
        }
        CityPrefs.writeCities(prefs, cities);
        // Starts in 24-hour mode so the AM/PM views begin hidden.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
    }

    /** Opens the widget's configure screen, as the launcher does when the widget is placed. */
    private ActivityController<? extends ClockWidgetConfigure> configure(
            Class<? extends ClockWidgetConfigure> screen, int widgetId) {
        // The widget id travels in the standard extra, and the screen echoes it back in its
        // result.
        Intent intent = new Intent(app, screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static void pickRow(Activity screen, String city) {
        ListView list = screen.findViewById(R.id.myListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter, so the search does not depend on which
            // rows the ListView has laid out; the matching row is clicked and the looper idled so
            // the save and the widget update finish.
            View row = list.getAdapter().getView(i, null, list);
            if (city.equals(((TextView) row.findViewById(R.id.city_name)).getText().toString())) {
                list.performItemClick(row, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Failing with the city's name makes a missing city plain in the test output.
        throw new AssertionError(city + " not listed");
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static Calendar nowIn(String zone) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone(zone));
        // Uses Robolectric's shadowed wall clock, which setup aligned with real time, so expected
        // values follow any clock advance a test makes.
        now.setTimeInMillis(ShadowSystem.currentTimeMillis());
        return now;
    }

    @Test
    public void digitalWidgetsShowTextClockFollowThe12Or24HourSwitchAndOpenAlarmTab() {
        // Each entry holds a provider class, its layout and the id of its AM/PM view, which
        // differs in the last layout.
        Object[][] kinds = {
                {AsusDigitalWidgetRogProvider.class, R.layout.asus_digital_widget_rog, R.id.ampm},
                {AsusDigitalWidgetZFProvider.class, R.layout.asus_digital_widget_zf, R.id.ampm},
                {AsusDigitalWidgetZF1Provider.class, R.layout.asus_digital_widget_zf1, R.id.ampm_view}};
        int[] ids = new int[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            Object[] kind = kinds[i];
            // The raw Class cast is needed because the array is typed Object, and the suppression
            // covers that unchecked call.
            @SuppressWarnings("unchecked")
            int id = ids[i] = widgets.createWidget((Class) kind[0], (Integer) kind[1]);
            View view = widgets.getViewFor(id);
            assertTrue(((ViewGroup) view.findViewById(R.id.widget_bg)).getChildAt(0) instanceof TextClock);
            // Under the 24-hour setting from setup, the AM/PM view is hidden, and tapping the
            // background opens DeskClock on tab 0.
            assertNotEquals(View.VISIBLE, view.findViewById((Integer) kind[2]).getVisibility());
            view.findViewById(R.id.widget_bg).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(DeskClock.class.getName(), started.getComponent().getClassName());
            assertEquals(0, started.getIntExtra("deskclock.select.widget.tab", -1));
        }

        // After the switch to 12-hour mode, the time-changed broadcast must redraw every widget
        // with its AM/PM view shown.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(View.VISIBLE, widgets.getViewFor(ids[i]).findViewById((Integer) kinds[i][2]).getVisibility());
        }
    }

    @Test
    public void paperFoldingWidgetIsConfiguredForCityDrawnAndTicks() throws Exception {
        int id = widgets.createWidget(FenleTiaWidgetProvider.class, R.layout.paper_folding_widget);
        ActivityController<? extends ClockWidgetConfigure> screen = configure(FenleTiaWidgetConfigure.class, id);
        pickRow(screen.get(), "Tokyo");

        // Picking a row ends configuration with RESULT_OK and returns the widget id.
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertEquals(id, shadowOf(screen.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The paper folding widget stores its zone under "1_", its name under "location_" and its
        // city id under "cityid_", each followed by the widget id.
        assertEquals("Asia/Tokyo", widgetPrefs.getString("1_" + id, null));
        assertEquals("Tokyo", widgetPrefs.getString("location_" + id, null));
        assertEquals(tokyoId, widgetPrefs.getString("cityid_" + id, null));
        View view = widgets.getViewFor(id);
        // The date is formatted in Tokyo time, so near midnight it can differ from the device's
        // local date.
        assertEquals(DateFormat.format("MM/dd", nowIn("Asia/Tokyo")).toString(), text(view, R.id.date));
        assertNotNull(((ImageView) view.findViewById(R.id.time)).getDrawable());

        // the minute tick, a day later: redrawn for that day, the next minute scheduled
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        ShadowAlarmManager.ScheduledAlarm tick = alarms.getNextScheduledAlarm();
        tick.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(DateFormat.format("MM/dd", nowIn("Asia/Tokyo")).toString(), text(widgets.getViewFor(id), R.id.date));
        long next = alarms.peekNextScheduledAlarm().triggerAtTime;
        // The next tick must fall within the coming minute and on a whole minute, e.g. at
        // 12:00:30.5 it is 12:01:00.000, whose millisecond value divides evenly by 60000.
        assertTrue(next > System.currentTimeMillis() && next <= System.currentTimeMillis() + 60000);
        assertEquals(0, next % 60000);
    }

    @Test
    public void timeRollerWidgetIsConfiguredForCityAndDrawn() {
        int id = widgets.createWidget(TimeRollerWidgetProvider.class, R.layout.time_roller_widget);
        ActivityController<? extends ClockWidgetConfigure> screen = configure(TimeRollerWidgetConfigure.class, id);
        pickRow(screen.get(), "Honolulu");

        // The time roller widget keeps its zone under "2_" followed by the widget id.
        assertEquals("Pacific/Honolulu", widgetPrefs.getString("2_" + id, null));
        View view = widgets.getViewFor(id);
        // The expected AM/PM comes from the hour in Honolulu, not from the device zone.
        assertEquals(nowIn("Pacific/Honolulu").get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM",
                text(view, R.id.time_roller_ampm));
        assertNotNull(((ImageView) view.findViewById(R.id.time_roller_hour)).getDrawable());
        assertNotNull(((ImageView) view.findViewById(R.id.time_roller_minute)).getDrawable());
    }

    @Test
    public void nextAlarmAppearsOnWidgetAfterAnAlarmIsSaved() {
        // All stored alarms are deleted first, so the new widget shows the alarm-off text.
        app.getContentResolver().delete(Alarm.Columns.URI, null, null);
        int id = widgets.createWidget(FenleTiaWidgetProvider.class, R.layout.paper_folding_widget);
        assertEquals(app.getString(R.string.alarm_off), text(widgets.getViewFor(id), R.id.alarm_text_p));

        // The alarm is set 90 minutes ahead, e.g. 10:45 becomes 12:15, and the widget then shows
        // that hour and minute in 24-hour "kk:mm" form.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 90);
        Alarm alarm = new Alarm(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        alarm.enabled = true;
        alarm.id = AlarmUtils.findUnusedId(app.getContentResolver());
        AlarmUtils.insertAlarm(app, alarm);
        ShadowLooper.idleMainLooper();

        assertEquals(DateFormat.format("kk:mm", at).toString(), text(widgets.getViewFor(id), R.id.alarm_text_p));
        // on a device, a broadcast limited to other packages would not reach the widget's receiver
        boolean toThisApp = false;
        // Scans every broadcast sent and passes only if one of them carries the next-alarm action
        // and names this app's package.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            toThisApp |= "com.teltario.deskclock.NEXT_ALARM_CHANGED".equals(sent.getAction())
                    && app.getPackageName().equals(sent.getPackage());
        }
        assertTrue(toThisApp);
    }

    @Test
    public void cityLabelReopensConfigureScreenForThatWidget() {
        int id = widgets.createWidget(FenleTiaWidgetProvider.class, R.layout.paper_folding_widget);
        pickRow(configure(FenleTiaWidgetConfigure.class, id).get(), "Tokyo");
        // Clears the activities started while configuring, so the next started one comes from the
        // click.
        shadowOf(app).clearNextStartedActivities();

        widgets.getViewFor(id).findViewById(R.id.widget_city).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FenleTiaWidgetConfigure.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    /** Adds a city from a new widget's configure screen and returns the widget. */
    private int addFromConfigure(String query) {
        int id = widgets.createWidget(FenleTiaWidgetProvider.class, R.layout.paper_folding_widget);
        ClockWidgetConfigure screen = configure(FenleTiaWidgetConfigure.class, id).get();
        // The add item opens the city search screen, which is then built from that same intent.
        shadowOf(screen).clickMenuItem(R.id.menu_item_add);
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(ClockWidgetCitySelection.class.getName(), add.getComponent().getClassName());

        ClockWidgetCitySelection selection = Robolectric.buildActivity(ClockWidgetCitySelection.class, add).setup().get();
        ((SearchView) selection.findViewById(R.id.search_view)).setQuery(query, false);
        ListView list = selection.findViewById(R.id.cities_list);
        // The first search result is clicked, and both the search screen and the configure screen
        // must finish after the choice.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();

        assertTrue(selection.isFinishing());
        assertTrue(screen.isFinishing());
        return id;
    }

    @Test
    public void cityAddedFromConfigureScreenBecomesWidgetsCityAlsoWhenAlreadySaved() {
        // Paris is not among the saved cities, and the stored name only has to contain Paris.
        int id = addFromConfigure("Paris");
        assertEquals("Europe/Paris", widgetPrefs.getString("1_" + id, null));
        assertTrue(widgetPrefs.getString("location_" + id, "").contains("Paris"));

        // Tokyo is already saved, and it must still become the new widget's city.
        id = addFromConfigure("Tokyo");
        assertEquals("Asia/Tokyo", widgetPrefs.getString("1_" + id, null));
    }
}
