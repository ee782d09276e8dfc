/*
 * Runs the weather and location requests shared by subclasses and leaves URL building, JSON
 * parsing and icon numbering to the abstract methods. Each public entry point starts an HttpTask
 * and acts in its callback. Name lookups broadcast the resolved city key as ACTION_CITY_INFO, and
 * a GPS lookup saves the location and broadcasts LocaleUtils.ACTION. The batch path runs one
 * request at a time, with each callback starting the next: it first resolves city keys into two
 * parallel lists and then fetches conditions for each pair in order. Failures are logged and, in
 * batch work, reported per city through WeatherCache.sendCityInfo.
 */
package com.teltario.deskclock.weather;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.alarm.util.DeviceUtil;
import app.city.WorldClockAdapter;
import http.HttpCallback;
import http.HttpTask;
import app.location.LocaleUtils;

import com.teltario.deskclock.worldclock.CityObj;

import java.util.ArrayList;

import org.json.JSONException;

public abstract class BaseWeatherApi {
    private static final String TAG = DeviceUtil.logPrefix + "BaseWeatherAPI";

    abstract int convertIconId(int icon);

    abstract String buildCityUrl(Context cxt, String city);

    abstract String buildGpsUrl(Context cxt, String lat, String lon);

    abstract String buildWeatherUrl(Context cxt, String cityId);

    abstract String parseCityKey(String data) throws JSONException;

    abstract CityObj parseCity(Context cxt, String lat, String lon, String data) throws JSONException;

    abstract WeatherInfo parseWeather(CityObj c, String city_id, String data);

    /**
     * Returns -1 when the context is null, the icon array is null, or the converted index falls
     * outside the array; with AccuWeatherApi, icon 0 converts to -1 and so returns -1.
     */
    public int getIconResource(Context cxt, int icon, boolean isDayTime) {
        if (cxt != null) {
            int iconId = convertIconId(icon);
            // The day and night arrays are indexed by the same converted id.
            int[] resIds = isDayTime ? WeatherCache.weatherIconsDay : WeatherCache.weatherIconsNight;
            if (resIds != null && iconId >= 0 && iconId < resIds.length) {
                return resIds[iconId];
            }
        }
        return -1;
    }

    public int getDefaultIcon(Context cxt, boolean isDayTime) {
        // -1 is the missing-icon value; AccuWeatherApi converts it to index 0, the first entry of
        // the chosen array.
        return getIconResource(cxt, -1, isDayTime);
    }

    public void getWeatherByName(final CityObj cityObj, final Context context) {
        // Held in a final local so the callback can check whether the task was cancelled before it
        // acts on the response.
        final HttpTask task = new HttpTask();
        final HttpCallback cb = new HttpCallback() {
            @Override
            public void onFailure(String errorCode) {
                Log.e(TAG, "getWeatherInfoByName errorCode = " + errorCode);
                // failed request is ignored
            }

            @Override
            public void onSuccess(String data) {
                if (task.isCancelled()) {
                    return;
                }

                try {
                    // for local city, use the stored location city id when location is enabled
                    if (cityObj.cityId.equals("CLocal") && LocaleUtils.isLocationPermissionGranted(context)) {
                        // When permission is granted and a stored name exists, that value is
                        // broadcast as the key and the search response is not parsed; otherwise
                        // the code falls through to parsing.
                        String cityId = LocaleUtils.getCityName(context);
                        if (!TextUtils.isEmpty(cityId)) {
                            Intent intent = new Intent(WeatherCache.ACTION_CITY_INFO);
                            intent.putExtra("CITYID", cityId);
                            // setPackage limits the broadcast to this app's own receivers.
                            intent.setPackage(context.getPackageName());
                            context.sendBroadcast(intent);
                            return;
                        } else {
                            Log.e(TAG, "no location info, instead to use local timezone");
                        }

                    }

                    String cityId = parseCityKey(data);
                    // An empty key, from a response that is neither an object nor an array, sends
                    // nothing.
                    if (!TextUtils.isEmpty(cityId)) {
                        Intent intent = new Intent(WeatherCache.ACTION_CITY_INFO);
                        intent.putExtra("CITYID", cityId);
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "getWeatherInfoByName error = " + e.getMessage());
                }
            }
        };
        task.request(cb, buildCityUrl(context, cityObj.enName));
    }

    /**
     * Recursive walk over cityObjs by index: each callback, on success or failure, calls this
     * again with index + 1, so only one search is in flight at a time. cityId and cityObj are
     * output lists that always grow together, which keeps entry i of one paired with entry i of
     * the other.
     */
    public void getWeatherByNameBatch(
            final ArrayList cityObjs,
            final Context context,
            final WorldClockAdapter adapter,
            final int index,
            final ArrayList cityId,
            final ArrayList cityObj) {
        // Once every city has been tried, the collected pairs are fetched starting from index 0;
        // if none were collected, fetchWeatherInfo returns at once.
        if (index >= cityObjs.size()) {
            fetchWeatherInfo(context, cityId, cityObj, adapter, 0);
            return;
        }

        final CityObj city_obj = (CityObj) cityObjs.get(index);
        HttpTask task = new HttpTask();
        final HttpCallback cb = new HttpCallback() {
            @Override
            public void onFailure(String errorCode) {
                Log.e(TAG, "getWeatherInfoByNameBatch errorCode = " + errorCode);
                // A failed search leaves this city out of both lists; the next index is started
                // and the city is reported through sendCityInfo.
                getWeatherByNameBatch(cityObjs, context, adapter, index + 1, cityId, cityObj);
                WeatherCache.sendCityInfo(context, city_obj);
            }

            @Override
            public void onSuccess(String data) {
                try {
                    // for local city, use the stored location city id when location is enabled
                    if (city_obj.cityId.equals("CLocal") && LocaleUtils.isLocationPermissionGranted(context)) {
                        // The return below still runs the finally block, so the walk continues to
                        // the next city.
                        String localCity_id = LocaleUtils.getCityName(context);
                        if (!TextUtils.isEmpty(localCity_id)) {
                            cityId.add(localCity_id);
                            cityObj.add(city_obj);
                            return;
                        } else {
                            Log.e(TAG, "no location info, instead to use local timezone");
                        }
                    }

                    String cityKey = parseCityKey(data);
                    cityId.add(cityKey);
                    cityObj.add(city_obj);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "getWeatherInfoByNameBatch error = " + e.getMessage());
                    // A parse error skips adding the pair and reports the city through
                    // sendCityInfo instead.
                    WeatherCache.sendCityInfo(context, city_obj);
                } finally {
                    // Runs on every outcome of onSuccess, including the early return, so the chain
                    // moves on after each city.
                    getWeatherByNameBatch(cityObjs, context, adapter, index + 1, cityId, cityObj);
                }
            }
        };
        task.request(cb, buildCityUrl(context, city_obj.enName));
    }

    /**
     * Walks the parallel cityIds and cityObjs lists from index, one conditions request at a time,
     * using entry index of each list for the same city. The bound comes from cityObjs, so cityIds
     * must be at least as long.
     */
    protected void fetchWeatherInfo(
            final Context context,
            final ArrayList cityIds,
            final ArrayList cityObjs,
            final WorldClockAdapter adapter,
            final int index) {
        if (index >= cityObjs.size()) {
            return;
        }

        if (DeviceUtil.debug) {
            Log.d(TAG, "weatherInfoGet cityIDS = " + (String) cityIds.get(index)
                    + ", cityObjs = " + cityObjs.get(index));
        }
        HttpTask task = new HttpTask();
        final HttpCallback cb = new HttpCallback() {
            @Override
            public void onFailure(String errorCode) {
                Log.e(TAG, "weatherInfoGet errorCode = " + errorCode);
                // The city is still reported through sendCityInfo when its conditions request
                // fails, and then the next index is fetched.
                WeatherCache.sendCityInfo(context, (CityObj) cityObjs.get(index));
                fetchWeatherInfo(context, cityIds, cityObjs, adapter, index + 1);
            }

            @Override
            public void onSuccess(String data) {
                handleWeatherResponse(context, (CityObj) cityObjs.get(index),
                        (String) cityIds.get(index), data, adapter);
                // The next request starts only after this response has been handed to
                // handleWeatherResponse.
                fetchWeatherInfo(context, cityIds, cityObjs, adapter, index + 1);
            }
        };
        task.request(cb, buildWeatherUrl(context, (String) cityIds.get(index)));
    }

    void handleWeatherResponse(Context context, CityObj c, String city_id, String data, WorldClockAdapter adapter) {
        // A null result, from an empty or unparsable response, is dropped without any broadcast.
        WeatherInfo weatherObj = parseWeather(c, city_id, data);
        if (weatherObj != null) {
            WeatherCache.fetchWeatherAsync(context, weatherObj, adapter);
        }
    }

    // use for gps city information
    void parseCityResponse(Context context, String lat, String lon, String data) {
        try {
            // The same response body is parsed twice, once for the key and once for the city
            // details.
            String key = parseCityKey(data);
            CityObj c = parseCity(context, lat, lon, data);
            // A null CityObj from parseCity makes this call throw. The catch below turns that into
            // a location-unavailable broadcast, just as it does for any JSON error.
            c.saveLocation(context, lat, lon, key, String.valueOf(System.currentTimeMillis()), LocaleUtils.getLocaleTag());
            Intent intent = new Intent(LocaleUtils.ACTION);
            // Reached only when both parses and saveLocation completed without throwing.
            intent.putExtra(LocaleUtils.EXTRA_FLAG, true);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "cityJsonParser error = " + e.getMessage());
            LocaleUtils.broadcastLocationUnavailable(context);
        }
    }

    public void getCityByGps(final Context context, final String latitude, final String longitude) {
        HttpTask task = new HttpTask();
        final HttpCallback cb = new HttpCallback() {
            @Override
            public void onFailure(String errorCode) {
                Log.e(TAG, "getCityByGps errorCode = " + errorCode);
                // A failed request is reported the same way as a failed parse in
                // parseCityResponse.
                LocaleUtils.broadcastLocationUnavailable(context);
            }

            @Override
            public void onSuccess(String data) {
                parseCityResponse(context, latitude, longitude, data);
            }
        };
        task.request(cb, buildGpsUrl(context, latitude, longitude));
    }
}
