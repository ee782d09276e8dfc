package com.teltario.deskclock.worldclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.deskclock.PrefsUtil;

/**
 * One city of the world clock: display name, time zone id, city id ("C<n>" for catalogue item n,
 * "CLocal" for the located city, "CHome" for the home zone) and English name.
 */
public class CityObj implements Parcelable {
    private static final String NAME = "city_name_";
    private static final String TIMEZONE = "city_tz_";
    private static final String ID = "city_id_";
    private static final String NAME_EN = "city_name_en_";

    public String cityName;
    public String timezone;
    public String cityId;
    public String enName;

    public CityObj(String name, String timezone, String id) {
        this(name, timezone, id, null);
    }

    public CityObj(String name, String timezone, String id, String enName) {
        this.cityName = name;
        this.timezone = timezone;
        this.cityId = id;
        this.enName = enName;
    }

    /** Reads the saved city at the given index of the saved list. */
    public CityObj(SharedPreferences prefs, int index) {
        cityName = prefs.getString(NAME + index, null);
        timezone = prefs.getString(TIMEZONE + index, null);
        cityId = prefs.getString(ID + index, null);
        enName = prefs.getString(NAME_EN + index, null);
    }

    public void saveCityToSharedPrefs(SharedPreferences.Editor editor, int index) {
        editor.putString(NAME + index, cityName);
        editor.putString(TIMEZONE + index, timezone);
        editor.putString(ID + index, cityId);
        editor.putString(NAME_EN + index, enName);
    }

    /**
     * Stores this city as the located city with its coordinates, weather location key, update
     * time (ms) and locale tag, under the keys that app.location.LocaleUtils reads.
     */
    public void saveLocation(Context context, String lat, String lon, String key, String updateTime, String localeTag) {
        PrefsUtil.getSharedPreferences(context, "com.teltario.deskclock.location_city", Context.MODE_MULTI_PROCESS).edit()
                .putString("city_key", key)
                .putString("city_lat", lat)
                .putString("city_lon", lon)
                .putString("location_locale", localeTag)
                .putString("city_name", cityName)
                .putString("city_nameEn", enName)
                .putString("city_timezone", timezone)
                .putString("city_id", cityId)
                .putString("update_time", updateTime)
                .commit();
    }

    @Override
    public String toString() {
        return "CityObj{name=" + cityName + ", timezone=" + timezone + ", id=" + cityId + ", enName=" + enName + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cityName);
        dest.writeString(timezone);
        dest.writeString(cityId);
        dest.writeString(enName);
    }

    public static final Creator<CityObj> CREATOR = new Creator<CityObj>() {
        @Override
        public CityObj createFromParcel(Parcel in) {
            return new CityObj(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public CityObj[] newArray(int size) {
            return new CityObj[size];
        }
    };
}
