/*
 * Exercises the world clock tab and the screens it opens by seeding saved cities in default shared
 * preferences, opening DeskClock on tab 1 and reading the rows of the cities list and the saved
 * order back. The public static helpers carry this: saveCities writes catalogue cities in argument
 * order, openTab builds the activity, row and text read a list row, savedNames reads the stored
 * order, and settle waits out background work. Each test first turns the show_weather flag off,
 * and afterwards the default time zone captured when the instance was made is restored. Tests seed
 * preferences before calling openTab.
 */
package com.teltario.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextClock;
import android.widget.TextView;

import app.city.CityPrefs;
import app.location.LocaleUtils;
import com.teltario.deskclock.worldclock.BasicCitiesActivity;
import com.teltario.deskclock.worldclock.CitiesActivity;
import com.teltario.deskclock.worldclock.CityObj;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** World clock tab: list, map, adding, removing, reordering cities and the home zone. */
@RunWith(RobolectricTestRunner.class)
public class WorldClockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is created, before any test body changes the default, so
     * restoreZone can undo per-test zones such as the Tokyo or synthetic "Device" zone.
     */
    private final TimeZone savedZone = TimeZone.getDefault();

    @org.junit.Before
    public void noWeather() { // the weather tests are in weather.WeatherTest, against the stand-in server
        // commit() writes synchronously, so the flag is stored before the test opens any activity.
        PrefsUtil.getDefaultSharedPreferences(app).edit().putBoolean("show_weather", false).commit();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /** Saves the catalogue cities with these names, in this order. */
    public static void saveCities(String... names) {
        Application app = RuntimeEnvironment.getApplication();
        // A LinkedHashMap keyed by cityId keeps insertion order, which becomes the saved order
        // that savedNames reads back.
        LinkedHashMap<String, CityObj> saved = new LinkedHashMap<>();
        // The outer loop runs over the names, so the result follows argument order rather than
        // catalogue order; a name that matches no catalogue city adds nothing, and a repeated name
        // reuses its first key and position.
        for (String name : names) {
            // The catalogue is loaded again for each name; every catalogue entry whose name
            // matches is added, not just the first.
            for (CityObj city : PrefsUtil.loadCityList(app)) {
                if (city.cityName.equals(name)) {
                    saved.put(city.cityId, city);
                }
            }
        }
        CityPrefs.writeCities(PrefsUtil.getDefaultSharedPreferences(app), saved);
    }

    public static List<String> savedNames() {
        List<String> names = new ArrayList<>();
        // Values come back in the map's iteration order, which the tests compare against the order
        // given to saveCities or produced by a drag.
        for (Object city : CityPrefs.readCities(PrefsUtil.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())).values()) {
            names.add(((CityObj) city).cityName);
        }
        return names;
    }

    public static DeskClock openTab() {
        // The extra selects tab index 1, which tab() then finds under the fragment tag "tab1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeskClock.class)
                .putExtra("deskclock.select.widget.tab", 1);
        DeskClock deskClock = Robolectric.buildActivity(DeskClock.class, intent).setup().get();
        // setup() runs the activity through create, start and resume; idling the main looper then
        // runs work posted during that, so the list rows exist before tests read them.
        ShadowLooper.idleMainLooper();
        return deskClock;
    }

    public static WorldClockFragment tab(DeskClock deskClock) {
        return (WorldClockFragment) deskClock.getFragmentManager().findFragmentByTag("tab1");
    }

    public static View row(DeskClock deskClock, int position) {
        ListView list = deskClock.findViewById(R.id.cities);
        // getChildAt indexes only the attached children, so the adapter position is shifted by the
        // first visible position; a row scrolled out of view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs background tasks (AsyncTask pool) to completion and the main looper after them. */
    public static void settle() throws InterruptedException {
        // About one second of real time: twenty 50 ms sleeps for pool threads, each followed by up
        // to 500 ms of main looper time for their results. There is no completion check, so work
        // slower than that is not awaited.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void tabShowsLocalCityThenSavedCitiesWithTheirTimes() {
        // Row 0 is the device's own city, so the default zone decides its name; Tokyo, Singapore
        // and Dubai have fixed offsets all year.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // zones without summer time
        saveCities("Singapore", "Dubai");
        DeskClock deskClock = openTab();

        ListView list = deskClock.findViewById(R.id.cities);
        // Three rows: the local city plus the two saved ones.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Tokyo", text(row(deskClock, 0), R.id.city_name));
        assertEquals("Singapore", text(row(deskClock, 1), R.id.city_name));
        assertEquals("Dubai", text(row(deskClock, 2), R.id.city_name));
        assertEquals("Asia/Dubai", ((TextClock) row(deskClock, 2).findViewById(R.id.world_digital)).getTimeZone());
        // Tokyo is UTC+9 and Singapore UTC+8, so Singapore reads one hour behind; Dubai at UTC+4
        // is five hours behind.
        assertTrue(text(row(deskClock, 1), R.id.city_time_offset).endsWith("- 1 hour"));
        assertTrue(text(row(deskClock, 2), R.id.city_time_offset).endsWith("- 5 hours"));
    }

    @Test
    public void dayLabelCountsTheMinutes() {
        // The device clock reads 23:45 and the city is 30 minutes ahead: 00:15 tomorrow there.
        long now = System.currentTimeMillis();
        // Whole minutes since the epoch, modulo 1440, gives the current UTC minute of the day.
        int minutesOfDay = (int) ((now / 60000) % 1440);
        // Chooses the device offset so that local time is 23:45 (1425 minutes), normalised into
        // -720..719. Example: UTC 10:00 is minute 600; floorMod(1425 - 600 + 720, 1440) = 105,
        // minus 720 gives -615, and 600 - 615 = -15 is 23:45 the day before.
        int offset = Math.floorMod(23 * 60 + 45 - minutesOfDay + 720, 1440) - 720;
        TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "Device"));
        // Thirty minutes further east than the device, so the city's clock reads 00:15 on the next
        // day.
        int city = offset + 30;
        // Builds a custom GMT id from the signed minutes; for -585 that is abs 585, 9 hours and 45
        // minutes, giving "GMT-09:45".
        String zone = String.format("GMT%s%02d:%02d", city < 0 ? "-" : "+", Math.abs(city) / 60, Math.abs(city) % 60);
        LinkedHashMap<String, CityObj> saved = new LinkedHashMap<>();
        saved.put("C1", new CityObj("Somewhere", zone, "C1", "Somewhere"));
        CityPrefs.writeCities(PrefsUtil.getDefaultSharedPreferences(app), saved);

        DeskClock deskClock = openTab();
        String tomorrow = app.getString(R.string.asus_alarm_tomorrow);
        // The offset label is expected to begin with the "tomorrow" string with its first letter
        // upper-cased.
        assertTrue(text(row(deskClock, 1), R.id.city_time_offset)
                .startsWith(tomorrow.substring(0, 1).toUpperCase() + tomorrow.substring(1)));
    }

    @Test
    public void tappingACityMovesTheMapToIt() {
        saveCities("London", "Tokyo");
        DeskClock deskClock = openTab();

        // Row 2 is Tokyo: row 0 is the local city, then London and Tokyo in saved order.
        View swipe = row(deskClock, 2).findViewById(R.id.swipe_layout);
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart make a tap on the row's swipe layout
        // rather than a swipe.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Lets the main looper run 200 ms ahead so delayed click handling reaches the map
        // fragment.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);

        weather.MapFragment map = tab(deskClock).topFragment;
        assertEquals("Tokyo", map.getSelectedCity().cityName);
        assertEquals("Tokyo", text(map.getView(), R.id.ccountry));
    }

    @Test
    public void searchingAndAddingACitySavesItAndUpdatesTheList() {
        saveCities("London");
        DeskClock deskClock = openTab();
        deskClock.findViewById(R.id.fab).performClick();
        // getNextStartedActivity removes the recorded intent, which is then used to build the
        // picker as the system would.
        Intent started = shadowOf(deskClock).getNextStartedActivity();
        assertEquals(CitiesActivity.class.getName(), started.getComponent().getClassName());

        CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class, started).setup().get();
        ListView results = cities.findViewById(R.id.cities_list);
        android.widget.SearchView search = cities.findViewById(R.id.search_view);
        // setQuery with submit false filters the results without submitting; "zzq" matches no
        // catalogue city, so the empty view shows.
        search.setQuery("zzq", false);
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.VISIBLE, cities.findViewById(R.id.cities_empty).getVisibility());

        search.setQuery("tok", false);
        // "tok" matches exactly one catalogue city, Tokyo.
        assertEquals(1, results.getAdapter().getCount());
        shadowOf(results).performItemClick(0);
        ShadowLooper.idleMainLooper();

        // Choosing a result finishes the picker, appends the city after the existing ones and
        // grows the tab's list to local city plus two.
        assertTrue(cities.isFinishing());
        assertEquals(List.of("London", "Tokyo"), savedNames());
        assertEquals(3, ((ListView) deskClock.findViewById(R.id.cities)).getAdapter().getCount());
    }

    @Test
    public void basicPickerAddsTheCityOfItsButton() {
        saveCities("London");
        DeskClock deskClock = openTab();
        BasicCitiesActivity picker = Robolectric.buildActivity(BasicCitiesActivity.class).setup().get();
        // The picker's buttons carry the city name as their view tag, so the search starts from
        // the decor view.
        Button seoul = picker.getWindow().getDecorView().findViewWithTag("Seoul");
        seoul.performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(picker.isFinishing());
        assertEquals(List.of("London", "Seoul"), savedNames());
        assertEquals(3, ((ListView) deskClock.findViewById(R.id.cities)).getAdapter().getCount());
    }

    @Test
    public void swipeActionDeletesTheCity() throws Exception {
        saveCities("London", "Tokyo");
        DeskClock deskClock = openTab();

        // Row 1 is the first saved city, London; the left action icon of its swipe layout deletes
        // it.
        row(deskClock, 1).findViewById(R.id.action_icon_left).performClick();
        // The delete finishes off the main thread, so the test waits with settle() before reading
        // preferences.
        settle();

        assertEquals(List.of("Tokyo"), savedNames());
        assertEquals(2, ((ListView) deskClock.findViewById(R.id.cities)).getAdapter().getCount());
    }

    @Test
    public void editScreenDeletesAndReorders() throws Exception {
        saveCities("London", "Tokyo", "Paris");
        DeskClock deskClock = openTab();
        ((androidx.appcompat.widget.Toolbar) deskClock.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_item_edit, 0);
        Intent started = shadowOf(deskClock).getNextStartedActivity();
        assertEquals(DeskClockEditActivity.class.getName(), started.getComponent().getClassName());
        DeskClockEditActivity edit = Robolectric.buildActivity(DeskClockEditActivity.class, started).setup().get();
        ListView list = edit.findViewById(R.id.cities_edit_list);

        // Drag Paris (row 3) by its handle onto London's row (1), one row at a time.
        dragByHandle(list, 3, 2, 1);
        assertEquals(List.of("Paris", "London", "Tokyo"), savedNames());
        // The tab's list already shows the new order while the edit screen is still open.
        assertEquals("Paris", text(row(deskClock, 1), R.id.city_name));

        // After the drag, child 2 of the edit list is London, so this deletes London, and the
        // dialog's positive button confirms it.
        list.getChildAt(2).findViewById(R.id.city_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(List.of("Paris", "Tokyo"), savedNames());
        // Three rows: the local city plus Paris and Tokyo.
        assertEquals(3, ((ListView) deskClock.findViewById(R.id.cities)).getAdapter().getCount());
    }

    /** A fast drag skips rows between two move events: the rows it passes each move up one place. */
    @Test
    public void aDragThatSkipsRowsShiftsThemAlongInOrder() {
        saveCities("London", "Tokyo", "Paris");
        // Opened without an intent, straight on the saved cities.
        DeskClockEditActivity edit = Robolectric.buildActivity(DeskClockEditActivity.class).setup().get();

        ListView list = edit.findViewById(R.id.cities_edit_list);

        // London goes from child 1 straight to child 3 in one move, skipping Tokyo, which moves up
        // along with Paris.
        dragByHandle(list, 1, 3);
        assertEquals(List.of("Tokyo", "Paris", "London"), savedNames());
        // Drags London back from child 3 to child 1; this relies on the list having rebound its
        // children after the first drop.
        dragByHandle(list, 3, 1);
        assertEquals(List.of("London", "Tokyo", "Paris"), savedNames());
    }

    /** Touches the move handle of row {@code from}, moves over each of the rows {@code over} and lets go on the last. */
    private static void dragByHandle(ListView list, int from, int... over) {
        View row = list.getChildAt(from);
        View handle = row.findViewById(R.id.city_move);
        // The x coordinate is the handle's horizontal centre, so the DOWN lands on the move handle
        // rather than elsewhere in the row.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // Every event shares the timestamp t; each MOVE lands on the vertical middle of its target
        // row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, row.getTop() + row.getHeight() / 2f, 0));
        for (int r : over) {
            View target = list.getChildAt(r);
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, target.getTop() + target.getHeight() / 2f, 0));
        }
        // The UP goes one pixel inside the top edge of the last row passed; over must hold at
        // least one row, or the index over.length - 1 is out of range.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, list.getChildAt(over[over.length - 1]).getTop() + 1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void staleCheckWithNoFixRecordsNoLocation() {
        // Turns location use on so refreshLocationIfStale tries for a fix.
        PrefsUtil.getDefaultSharedPreferences(app).edit().putBoolean("location_key", true).commit();
        DeskClock deskClock = openTab();
        tab(deskClock).refreshLocationIfStale();
        ShadowLooper.idleMainLooper();
        // With no fix available, the saved flag reads -1.
        assertEquals(-1, LocaleUtils.getSavedFlag(app));
    }

    @Test
    public void zonePickerStoresTheHomeZone() {
        ZonePickerActivity picker = Robolectric.buildActivity(ZonePickerActivity.class).setup().get();
        ListView list = picker.getListView();
        // Item 5 is an arbitrary row whose label is compared against what the click stores.
        String label = (String) list.getAdapter().getItem(5);
        shadowOf(list).performItemClick(5);

        String zone = PrefsUtil.getDefaultSharedPreferences(app).getString("home_time_zone", null);
        String[] ids = app.getResources().getStringArray(R.array.timezone_values);
        String[] labels = app.getResources().getStringArray(R.array.timezone_labels);
        // The stored id and its label sit at the same index in the timezone_values and
        // timezone_labels arrays, so the id's index selects the label.
        assertEquals(label, labels[java.util.Arrays.asList(ids).indexOf(zone)]);
        assertEquals(label, PrefsUtil.getDefaultSharedPreferences(app).getString("home_city", null));
        assertTrue(picker.isFinishing());
        assertFalse(zone.isEmpty());
    }
}
