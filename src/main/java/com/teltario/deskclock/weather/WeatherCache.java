/*
 * Keeps per-city weather rows in a content provider at WeatherInfoColumns.CONTENT_URI, with a
 * static in-memory map keyed by city number in front of it, and holds shared settings and icon
 * tables for showing weather. getWeatherInfo serves a map entry while it is under one hour old;
 * otherwise it re-reads the provider and stores the result in the map, even when that result is
 * null. fetchWeatherAsync writes a WeatherInfo off the main thread: it first updates the row for
 * that city number, inserts only when no row changed, and then asks the adapter to redraw.
 * deleteWeatherInfo clears both the provider row and the map entry, while the other writes touch
 * only the provider.
 */
package com.teltario.deskclock.weather;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;
import com.teltario.deskclock.weather.WeatherInfo.WeatherInfoColumns;
import com.teltario.deskclock.worldclock.CityObj;

import app.city.WorldClockAdapter;
import app.alarm.util.DeviceUtil;
import weather.ForecastType;
import app.location.LocaleUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;

public abstract class WeatherCache {
    public enum WeatherProvider {
        None,
        AccuWeather
    }

    public static String topViewKey = "key_top_view";
    public static int topViewMap = 0;

    public static int RESULT_SUCCESS = 0;
    public static int RESULT_FAILURE = 1;
    public static String ACTION_WEATHER_FAIL = "com.teltario.deskclock.weatherinfo.fail";
    public static String ACTION_CITY_INFO = "com.teltario.deskclock.city_info";

    /**
     * Values are WeatherInfo objects, or null when the provider had no row for that city number at
     * lookup time.
     */
    private static HashMap weatherCache = new HashMap();

    /**
     * Created on the first getWeatherSource call and reused after that.
     */
    private static BaseWeatherApi weatherSource = null;
    private static String[] temperatureUnits = null;
    /**
     * The day and night tables have the same 40 positions (0 to 39), so an index that is valid in
     * one is valid in the other; the night table puts night drawables at several of those
     * positions.
     */
    public static int[] weatherIconsDay = {
        R.drawable.asus_list_weather_sunny, R.drawable.asus_list_weather_mostlysunny, R.drawable.asus_list_weather_partlysunny, R.drawable.asus_list_weather_intermittentclouds, R.drawable.asus_list_weather_hazysunshine, R.drawable.asus_list_weather_mostlycloudy,
        R.drawable.asus_list_weather_cloudy, R.drawable.asus_list_weather_dreary, R.drawable.asus_list_weather_fog, R.drawable.asus_list_weather_shower, R.drawable.asus_list_weather_mostlycloudywithshowers, R.drawable.asus_list_weather_partlysunnywithshowers,
        R.drawable.asus_list_weather_thunderstorm, R.drawable.asus_list_weather_mostlycloudywiththundershowers, R.drawable.asus_list_weather_partlysunnywiththundershowers, R.drawable.asus_list_weather_rain, R.drawable.asus_list_weather_flurries, R.drawable.asus_list_weather_mostlycloudywithflurries,
        R.drawable.asus_list_weather_partlysunnywithflurries, R.drawable.asus_list_weather_snow, R.drawable.asus_list_weather_mostlycloudywithsnow, R.drawable.asus_list_weather_ice, R.drawable.asus_list_weather_sleet, R.drawable.asus_list_weather_freezingrain,
        R.drawable.asus_list_weather_rainandsnowmixed, R.drawable.asus_list_weather_sunny, R.drawable.asus_list_weather_ice, R.drawable.asus_list_weather_windy, R.drawable.asus_list_weather_sunny, R.drawable.asus_list_weather_mostlysunny, R.drawable.asus_list_weather_mostlycloudy, R.drawable.asus_list_weather_intermittentclouds, R.drawable.asus_list_weather_hazysunshine, R.drawable.asus_list_weather_mostlycloudy, R.drawable.asus_list_weather_mostlycloudywithshowers, R.drawable.asus_list_weather_mostlycloudywithshowers,
        R.drawable.asus_list_weather_mostlycloudywiththundershowers, R.drawable.asus_list_weather_mostlycloudywiththundershowers, R.drawable.asus_list_weather_mostlycloudywithflurries, R.drawable.asus_list_weather_mostlycloudywithsnow
    };

    /**
     * Same length and order as weatherIconsDay.
     */
    public static int[] weatherIconsNight = {
        R.drawable.asus_list_weather_clear_n, R.drawable.asus_list_weather_clear_n, R.drawable.asus_list_weather_clear_n, R.drawable.asus_list_weather_clear_n, R.drawable.asus_list_weather_clear_n, R.drawable.asus_list_weather_clear_n,
        R.drawable.asus_list_weather_cloudy, R.drawable.asus_list_weather_dreary, R.drawable.asus_list_weather_fog, R.drawable.asus_list_weather_shower, R.drawable.asus_list_weather_mostlycloudywshowers_n, R.drawable.asus_list_weather_clear_n,
        R.drawable.asus_list_weather_thunderstorm, R.drawable.asus_list_weather_mostlycloudywiththundershowers, R.drawable.asus_list_weather_clear_n, R.drawable.asus_list_weather_rain, R.drawable.asus_list_weather_flurries, R.drawable.asus_list_weather_mostlycloudywithflurries,
        R.drawable.asus_list_weather_clear_n, R.drawable.asus_list_weather_snow, R.drawable.asus_list_weather_mostlycloudywithsnow34_n, R.drawable.asus_list_weather_ice, R.drawable.asus_list_weather_sleet, R.drawable.asus_list_weather_freezingrain,
        R.drawable.asus_list_weather_rainandsnowmixed, R.drawable.asus_list_weather_clear_n, R.drawable.asus_list_weather_ice, R.drawable.asus_list_weather_windy, R.drawable.asus_list_weather_clear_n, R.drawable.asus_list_weather_mostlyclear_n, R.drawable.asus_list_weather_partlycloudy_n, R.drawable.asus_list_weather_intermittentclouds_n, R.drawable.asus_list_weather_hazymoonlight_n, R.drawable.asus_list_weather_mostlycloudy, R.drawable.asus_list_weather_partlycloudywithshowers_n, R.drawable.asus_list_weather_mostlycloudywithshowers,
        R.drawable.asus_list_weather_partlycloudywiththunderstorms_n, R.drawable.asus_list_weather_mostlycloudywiththundershowers, R.drawable.asus_list_weather_mostlycloudywithflurries, R.drawable.asus_list_weather_mostlycloudywithsnow
    };

    /**
     * When the provider returns a URI, its trailing numeric id becomes rowId; a null URI leaves
     * rowId unchanged, for example -1 from the CityObj constructor.
     */
    private static void insertWeatherInfo(Context context, WeatherInfo weatherInfo) {
        ContentValues values = toContentValues(context, weatherInfo);
        Uri uri = context.getContentResolver().insert(WeatherInfoColumns.CONTENT_URI, values);
        if (uri != null) {
            weatherInfo.rowId = (int)ContentUris.parseId(uri);
        }
    }

    /**
     * The provider write runs on a background thread, and refreshWeatherItem runs afterwards in
     * onPostExecute on the main thread, so the adapter only redraws once the row has been written.
     */
    protected static void fetchWeatherAsync(final Context context,
            final WeatherInfo info, final WorldClockAdapter worldClockAdapter) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The returned count is the number of rows matched by city number that were
                // changed.
                int res = updateWeatherInfo(context, info);
                // no existing row for this city yet
                if (res == 0) {
                    insertWeatherInfo(context, info);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // A null adapter means the caller only wants the data stored.
                if (worldClockAdapter != null) {
                    worldClockAdapter.refreshWeatherItem(context, info);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Shared by insert and update: rowId and info.localLan are never written, so every write
     * stamps the row with whatever locale is current at that moment.
     */
    private static ContentValues toContentValues(Context context, WeatherInfo info) {
        ContentValues values = new ContentValues();
        values.put("city_id", info.cityId);
        values.put("city_no", info.cityNo);
        values.put("city_nameen", info.cityNameEn);
        values.put("weather_text", info.weatherText);
        values.put("weather_icon", info.weatherIcon);
        values.put("temperature_c", info.temperatureC);
        values.put("temperature_f", info.temperatureF);
        values.put("update_time", info.updateTime);

        // queryWeatherInfo filters on this tag, so a row written under another locale stays
        // invisible to it until the row is written again.
        values.put("local_lan", LocaleUtils.getLocaleTag());
        return values;
    }

    public static void deleteWeatherInfo(Context context, String cityNo) {
        String where = "city_no='" + cityNo+ "'";
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                resolver.delete(
                        WeatherInfoColumns.CONTENT_URI, where, null);
            }
        }

        // The map entry is removed even when context is null, so the next getWeatherInfo for this
        // city goes to the provider.
        weatherCache.remove(cityNo);
    }

    public static String[] getTemperatureUnits(Context context) {
        // Loaded from resources once and kept in a static field; a later locale change does not
        // reload it.
        if (temperatureUnits == null) {
            temperatureUnits = context.getResources().getStringArray(R.array.weather_unit_entries);
        }

        return temperatureUnits;
    }

    public static String getTemperatureUnit(Context context) {
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(context, context.getPackageName() + "_preferences", 4);

        // A stored preference always wins over the default.
        return prefs.getString("weather_temperature_unit", getDefaultTemperatureUnit(context));
    }

    /** "1" (Fahrenheit) only when the default locale's country is US, "0" (Celsius) otherwise. */
    public static String getDefaultTemperatureUnit(Context context) {
        return Locale.getDefault().getCountry().equalsIgnoreCase("US") ? "1" : "0";
    }

    /**
     * getProvider always returns AccuWeather, so the first call builds the source with its own
     * context, and later calls ignore the context they pass.
     */
    public static BaseWeatherApi getWeatherSource(Context context) {
        if (weatherSource == null) {
            WeatherProvider provider = getProvider();
            switch (provider) {
                case AccuWeather:
                    weatherSource = new AccuWeatherApi(context);
                    break;
                default:
                    break;
            }
        }

        return weatherSource;
    }

    public static WeatherInfo getWeatherInfo(Context context, String cityNo) {

        if (weatherCache.containsKey(cityNo)) {
            WeatherInfo info = (WeatherInfo)weatherCache.get(cityNo);
            // The window is 60*60*1000 = 3,600,000 ms: an entry updated at 10:00:00 is served up
            // to 11:00:00 inclusive and is re-read after that. A null entry never passes, so a
            // city with no row queries the provider on every call.
            if (info != null && info.updateTime + 60*60*1000 >= System.currentTimeMillis()) {
                return info;
            }
        }

        WeatherInfo weatherInfo = null;
        // A null context returns null before the map is changed, even when a stale entry exists.
        if (context == null) {
            return null;
        }

        String where = "city_no='" + cityNo+ "'";
        Cursor cursor = context.getContentResolver().query(WeatherInfoColumns.CONTENT_URI, null, where, null, null);
        if (cursor != null) {
            // Only the first matching row is used.
            if (cursor.moveToFirst()) {
                weatherInfo = new WeatherInfo(cursor);
            }

            cursor.close();
        }

        // The provider result replaces the map entry even if it is itself older than an hour; in
        // that case the next call queries again.
        weatherCache.put(cityNo, weatherInfo);
        return weatherInfo;
    }

    /**
     * Skips the memory map and requires city number, English name and the current locale tag to
     * match together.
     */
    public static WeatherInfo queryWeatherInfo(Context context, String cityNo, String cityNameEn) {
        WeatherInfo weatherInfo = null;
        if (context == null) {
            return null;
        }

        String where = "city_no='" + cityNo+ "'";
        if (cityNameEn != null) {
            // Each single quote is doubled so that a name containing an apostrophe stays inside
            // the SQL string literal.
            String temp = cityNameEn.replace("'", "''");
            where += " AND city_nameen='" + temp + "'";
        } else {
            where += " AND city_nameen IS NULL";
        }

        where += " AND local_lan='" + LocaleUtils.getLocaleTag() + "'";
        Cursor cursor = context.getContentResolver().query(WeatherInfoColumns.CONTENT_URI, null, where, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                weatherInfo = new WeatherInfo(cursor);
            }

            cursor.close();
        }

        return weatherInfo;
    }

    public static WeatherProvider getProvider() {
        return WeatherProvider.AccuWeather;
    }

    public static boolean isWeatherAvailable() {
        return !DeviceUtil.isCnSku();
    }

    /**
     * new BigDecimal(float) takes the float's exact binary value, and HALF_UP rounds halves away
     * from zero: 2.5f gives 3 and -2.5f gives -3, whereas Math.round(-2.5f) gives -2.
     */
    public static int roundToInt(float value) {
        BigDecimal bigDecimal = new BigDecimal(value);
        BigDecimal rounded = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
        return rounded.intValue();
    }

    /**
     * First broadcasts the city id to this package only, then makes sure a row exists: it inserts
     * a placeholder with no weather fields when getWeatherInfo finds nothing, and otherwise
     * re-stamps the existing row. getWeatherInfo may answer from a map entry under an hour old.
     */
    protected static void sendCityInfo(Context context, CityObj city) {
        Intent intent = new Intent(ACTION_WEATHER_FAIL);
        intent.putExtra("CITYNO", city.cityId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

        WeatherInfo weatherInfo = WeatherCache.getWeatherInfo(context, city.cityId);
        if (weatherInfo == null) {
            WeatherInfo newInfo = new WeatherInfo(city);
            WeatherCache.insertWeatherInfo(context, newInfo);
        } else {
            refreshWeatherInfo(context, weatherInfo);
        }
    }

    /**
     * Both conditions must hold, and show_weather counts as on when it has never been set.
     */
    public static boolean isWeatherShown(Context context) {
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(context, context.getPackageName() + "_preferences", 4);
        return isWeatherAvailable() && prefs.getBoolean("show_weather", true);
    }

    public static void openWeatherBrowser(Context context, CityObj theCity, String title, ForecastType theType) {
        // creating a WebView fails when the system WebView is disabled
        try {
            new WebView(context);
        } catch (Exception e) {
            Log.w(DeviceUtil.logPrefix, "Webview was disabled!");
            return;
        }

        Intent intent = new Intent(context, WeatherBrowerActivity.class);
        intent.putExtra("CITYID", title);
        intent.putExtra("CITYOBJ", theCity);
        intent.putExtra("TYPE", theType);
        context.startActivity(intent);
    }

    /**
     * A return of 0 tells fetchWeatherAsync to insert instead.
     */
    private static int updateWeatherInfo(Context context, WeatherInfo info) {
        ContentValues values = toContentValues(context, info);
        String where = "city_no='" + info.cityNo + "'";
        return context.getContentResolver().update(WeatherInfoColumns.CONTENT_URI, values, where, null);
    }

    /**
     * Only update_time and local_lan change. While offline, update_time keeps its old value, so
     * the row's age still reflects the last refresh made with a network. The memory map is not
     * touched, so a cached entry keeps its old updateTime.
     */
    private static int refreshWeatherInfo(Context context, WeatherInfo info) {
        ContentValues values = new ContentValues();

        if (DeviceUtil.isNetworkConnected(context)) {
            values.put("update_time", String.valueOf(System.currentTimeMillis()));
        }
        values.put("local_lan", LocaleUtils.getLocaleTag());
        String where = "city_no='" + info.cityNo + "'";
        return context.getContentResolver().update(WeatherInfoColumns.CONTENT_URI, values, where, null);
    }
}
