/*
 * Holds one city's weather row as public fields and can build it three ways: as an unsaved
 * placeholder from a city object (rowId -1), from a provider cursor by column position, or from a
 * map of strings keyed by column names. WeatherInfoColumns carries the provider URI that
 * WeatherCache queries, inserts into, updates and deletes from.
 */
package com.teltario.deskclock.weather;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.teltario.deskclock.worldclock.CityObj;

import java.util.HashMap;

public class WeatherInfo {
    public int rowId;
    public String cityNo;
    public String cityId;
    public String cityNameEn;
    public String weatherText;
    public int weatherIcon;
    public long updateTime;
    public float temperatureC;
    public float temperatureF;
    public String localLan;

    /**
     * cityNo takes the city's cityId. cityId, weatherText and localLan stay null, and the numeric
     * fields stay 0, so updateTime 0 never counts as fresh in WeatherCache.getWeatherInfo.
     */
    public WeatherInfo(CityObj city) {
        rowId = -1;
        cityNo = city.cityId;
        cityNameEn = city.enName;
    }

    /**
     * Columns are read by position, not by name, so the cursor must list row id, city_no, city_id,
     * city_nameen, weather_text, weather_icon, temperature_c, temperature_f, update_time,
     * local_lan in exactly this order, or fields receive the wrong values.
     */
    public WeatherInfo(Cursor weatherCursor) {
        int i = 0;
        rowId = weatherCursor.getInt(i++);
        cityNo = weatherCursor.getString(i++);
        cityId = weatherCursor.getString(i++);
        cityNameEn = weatherCursor.getString(i++);
        weatherText = weatherCursor.getString(i++);
        weatherIcon = weatherCursor.getInt(i++);
        temperatureC = weatherCursor.getFloat(i++);
        temperatureF = weatherCursor.getFloat(i++);
        updateTime = weatherCursor.getLong(i++);
        localLan = weatherCursor.getString(i++);
    }

    /**
     * weather_icon, both temperatures and update_time must be present as numeric strings: a
     * missing or malformed value makes Integer.parseInt, Float.parseFloat or Long.parseLong throw.
     */
    public WeatherInfo(HashMap info) {
        rowId = -1;
        cityNo = (String)info.get("city_no");
        cityId = (String) info.get("city_id");
        cityNameEn = (String)info.get("city_nameen");
        weatherText = (String)info.get("weather_text");
        weatherIcon = Integer.parseInt((String)info.get("weather_icon"));
        temperatureC = Float.parseFloat((String)info.get("temperature_c"));
        temperatureF = Float.parseFloat((String)info.get("temperature_f"));
        updateTime = Long.parseLong((String)info.get("update_time"));
        localLan = (String)info.get("local_lan");
    }

    @Override
    public String toString() {
        return "WeatherInfo{" +
                "city_no=" + cityNo +
                ",city_id=" + cityId +
                ",city_nameen=" + cityNameEn +
                ",weather_text=" + weatherText +
                ",weather_icon=" + weatherIcon +
                ",temperature_c=" + temperatureC +
                ",temperature_f=" + temperatureF +
                ",local_lan=" + localLan +
                "update_time=" + updateTime + "}";
    }

    /**
     * Implementing BaseColumns adds the _ID column name for the row id that the cursor constructor
     * reads first.
     */
    public static abstract class WeatherInfoColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.teltario.deskclock.weather/WeatherInfo");
    }
}
