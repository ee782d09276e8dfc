/*
 * Checks weather on the world clock tab against a local HTTP weather server. Each test starts the
 * server, points the API and web base URLs and the temperature unit preference at it, and uses
 * await while network answers and background tasks land on the main looper. Rows are read with
 * helpers shared from WorldClockTest, and temperatures and icons are compared with what
 * WeatherCache and its weather source produce. The weather content provider is checked both
 * through the UI and directly through a ContentResolver. The location tests feed a simulated fix
 * to the shadowed LocationManager and read back the city saved by LocaleUtils.
 */
package com.teltario.deskclock.weather;

import static com.teltario.deskclock.WorldClockTest.openTab;
import static com.teltario.deskclock.WorldClockTest.row;
import static com.teltario.deskclock.WorldClockTest.saveCities;
import static com.teltario.deskclock.WorldClockTest.settle;
import static com.teltario.deskclock.WorldClockTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import app.location.LocaleUtils;
import com.teltario.deskclock.DeskClock;
import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import weatherserver.WeatherServer;

/** Weather in the world clock tab and its pages, against the stand-in weather server on localhost. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh server is started before each test and stopped after it, so no server state carries
     * over between tests.
     */
    private WeatherServer server;

    @Before
    public void pointAtServer() throws Exception {
        // The server's baseUrl becomes both the API and web base, and the temperature unit starts
        // at "0".
        server = WeatherServer.start(0);
        PrefsUtil.getDefaultSharedPreferences(app).edit()
                .putString("weather_api_base", server.baseUrl())
                .putString("weather_web_base", server.baseUrl())
                .putString("weather_temperature_unit", "0").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the HTTP answers and background tasks run until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times with 50 ms sleeps, about 5 s in all, and idles the main looper
        // each round so results posted from worker threads are applied; the final assert turns a
        // timeout into a test failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private int icon(DeskClock deskClock, int position) {
        ImageView view = row(deskClock, position).findViewById(R.id.item_weather_icon);
        // Compares by the resource id the drawable was created from, which is what the weather
        // source's icon lookups return.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static boolean isDay(String zone) {
        // The expected icon depends on day or night, so the hour is taken in the city's own zone
        // and judged by the same isNight rule.
        return !PrefsUtil.isNight(Calendar.getInstance(TimeZone.getTimeZone(zone)).get(Calendar.HOUR_OF_DAY));
    }

    private long londonUpdateTime() {
        try (Cursor c = app.getContentResolver().query(WeatherInfo.WeatherInfoColumns.CONTENT_URI,
                new String[] {"update_time"}, "city_no='C13'", null, null)) {
            // Returns -1 when the city has no row, which keeps the later greater-than check false.
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    @Test
    public void visibleCitiesGetWeatherInTheSetUnitAndRefreshFetchesAgain() throws Exception {
        // Row 0 is the local city, followed by London at 1 and Tokyo at 2.
        saveCities("London", "Tokyo");
        DeskClock deskClock = openTab();
        String[] units = WeatherCache.getTemperatureUnits(app);
        await(() -> text(row(deskClock, 2), R.id.item_temperature).equals("24" + units[0]));
        assertEquals("11" + units[0], text(row(deskClock, 1), R.id.item_temperature));
        BaseWeatherApi api = WeatherCache.getWeatherSource(app);
        assertEquals(api.getIconResource(app, 18, isDay("Europe/London")), icon(deskClock, 1));
        assertEquals(api.getIconResource(app, 1, isDay("Asia/Tokyo")), icon(deskClock, 2));
        // The local city (UTC here) is unknown to the server: the failure placeholder.
        await(() -> text(row(deskClock, 0), R.id.item_temperature).equals(app.getString(R.string.ring_none)));
        // The city that failed also gets the weather source's default icon.
        assertEquals(api.getDefaultIcon(app, isDay("UTC")), icon(deskClock, 0));

        PrefsUtil.getDefaultSharedPreferences(app).edit().putString("weather_temperature_unit", "1").commit();
        // Changing only the unit preference updates the rows: London's 11 becomes 52, since 11 × 9
        // / 5 + 32 = 51.8 rounds to 52.
        await(() -> text(row(deskClock, 1), R.id.item_temperature).equals("52" + units[1]));

        ContentValues old = new ContentValues();
        // London's stored update time is pushed back to 1000, so any fetch saved afterwards shows
        // up as a larger value.
        old.put("update_time", 1000L);
        app.getContentResolver().update(WeatherInfo.WeatherInfoColumns.CONTENT_URI, old, "city_no='C13'", null);
        // Location permission and the location preference are turned on before the refresh item is
        // triggered, and the test passes once London's row is rewritten.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PrefsUtil.getDefaultSharedPreferences(app).edit().putBoolean("location_key", true).commit();
        Toolbar toolbar = deskClock.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_item_refresh, 0);
        await(() -> londonUpdateTime() > 1000L);
    }

    @Test
    public void aRowTakenOverByACityWithoutWeatherShowsThePlaceholder() throws Exception {
        saveCities("London", "Dubai");
        DeskClock deskClock = openTab();
        String[] units = WeatherCache.getTemperatureUnits(app);
        // London must show its temperature first, so the placeholder checked later replaces a
        // value that was already on screen.
        await(() -> text(row(deskClock, 1), R.id.item_temperature).equals("11" + units[0]));
        // deleting London hands its row to Dubai, which the server doesn't know
        row(deskClock, 1).findViewById(R.id.action_icon_left).performClick();
        settle();
        // The rebound row must not keep London's 11.
        assertEquals(app.getString(R.string.ring_none), text(row(deskClock, 1), R.id.item_temperature));
    }

    @Test
    public void deviceLocationNamesTheLocalCityAndStoresItsKey() throws Exception {
        // Permission, the location preference and an enabled network provider are all set before
        // the tab opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PrefsUtil.getDefaultSharedPreferences(app).edit().putBoolean("location_key", true).commit();
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        DeskClock deskClock = openTab();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(35.7);
        fix.setLongitude(139.7);
        fix.setTime(System.currentTimeMillis());
        // The fix at 35.7, 139.7 should make the local row read Tokyo and save the city's name key
        // and its Asia/Tokyo time zone.
        shadowOf(manager).simulateLocation(fix);
        await(() -> text(row(deskClock, 0), R.id.city_name).equals("Tokyo"));
        assertEquals("1004", LocaleUtils.getCityName(app));
        assertEquals("Asia/Tokyo", LocaleUtils.getSavedCity(app).timezone);
    }

    @Test
    public void locatingRestartedMidwayStillTakesTheFix() throws Exception {
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        app.location.LocationFetcher fetcher = new app.location.LocationFetcher(app);
        // Locating starts and is restarted before any fix arrives; a fix that comes only after the
        // restart must still be taken and saved.
        fetcher.startLocating(false);
        fetcher.restartFrom(3); // as when the network provider changes three seconds in

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.1);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        await(() -> "1002".equals(LocaleUtils.getCityName(app)));
    }

    @Test
    public void tappingACitysWeatherOpensItsPageAndEachForecastLoadsItsUrl() throws Exception {
        saveCities("London");
        DeskClock deskClock = openTab();
        // Tapping London's weather icon starts the weather page activity, which is then built from
        // that same intent.
        row(deskClock, 1).findViewById(R.id.item_weather_icon).performClick();
        Intent started = shadowOf(deskClock).getNextStartedActivity();
        assertEquals(WeatherBrowerActivity.class.getName(), started.getComponent().getClassName());

        WeatherBrowerActivity page = Robolectric.buildActivity(WeatherBrowerActivity.class, started).setup().get();
        WebView web = page.findViewById(R.id.mWebView);
        String prefix = server.baseUrl() + "/en/us/London/1002/";
        // The page's first load is the current-weather page under London's prefix.
        await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(prefix + "current-weather/1002?unit=c"));

        // Maps each spinner label to the URL path part it must load; the month entry uses the
        // current month's English name in lower case, e.g. "march-weather" in March.
        java.util.Map<String, String> pages = java.util.Map.of("Current weather", "current-weather",
                "Hourly forecast", "hourly-weather-forecast", "Day and night", "daily-weather-forecast",
                "3-day forecast", "weather-forecast", "Extended forecast", "extended-weather-forecast",
                "UV index", "ultraviolet-radiation", "Weekend forecast", "weekend-weather",
                "Month outlook", new java.text.SimpleDateFormat("MMMM", java.util.Locale.ENGLISH)
                        .format(new java.util.Date()).toLowerCase() + "-weather");
        Spinner spinner = page.getWindow().getDecorView().findViewById(R.id.custom_spinner);
        // The listener is called directly with a null view, so the selection handler has to work
        // from the position alone.
        for (int i = 0; i < spinner.getCount(); i++) {
            // Each label of the spinner loads the page of its own kind.
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
            String url = shadowOf(web).getLastLoadedUrl();
            assertTrue(url, url.startsWith(prefix + pages.get(spinner.getAdapter().getItem(i)) + "/1002?"));
        }
    }

    @Test
    public void providerInsertsQueriesUpdatesDeletesAndBatches() throws Exception {
        // Exercises the weather provider directly, without going through the UI.
        ContentResolver resolver = app.getContentResolver();
        Uri uri = WeatherInfo.WeatherInfoColumns.CONTENT_URI;
        ContentValues row = new ContentValues();
        row.put("city_no", "C7");
        row.put("city_id", "77");
        row.put("temperature_c", 20f);
        row.put("local_lan", LocaleUtils.getLocaleTag());
        assertNotNull(resolver.insert(uri, row));
        // A row without an English name is found by a lookup with none.
        assertEquals("77", WeatherCache.queryWeatherInfo(app, "C7", null).cityId);

        ContentValues warmer = new ContentValues();
        warmer.put("temperature_c", 25f);
        // Update returns the count of changed rows, here 1.
        assertEquals(1, resolver.update(uri, warmer, "city_no=?", new String[] {"C7"}));
        try (Cursor c = resolver.query(uri, new String[] {"temperature_c"}, "city_no=?", new String[] {"C7"}, null)) {
            c.moveToFirst();
            assertEquals(25f, c.getFloat(0), 0f);
        }

        // The batch inserts C8 and deletes C7; applyBatch returns one result per operation, so 2,
        // and C8 is left as the only row.
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(uri).withValue("city_no", "C8").build());
        batch.add(ContentProviderOperation.newDelete(uri).withSelection("city_no=?", new String[] {"C7"}).build());
        assertEquals(2, resolver.applyBatch("com.teltario.deskclock.weather", batch).length);
        try (Cursor c = resolver.query(uri, new String[] {"city_no"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("C8", c.getString(0));
        }
        // A delete with no selection removes every row, here just C8.
        assertEquals(1, resolver.delete(uri, null, null));
    }
}
