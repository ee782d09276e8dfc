/*
 * Static helpers for the current-location city: reading and writing values in one multi-process
 * preferences file, turning coordinates into a city name with Geocoder, choosing locales for
 * geocoding and for the saved locale tag, and checking location permission and provider state.
 * updateCityFromLocation ties these together: it geocodes in a supported locale, then in English,
 * saves the result through CityObj, and broadcasts ACTION with EXTRA_FLAG true, or false on
 * failure. The getters return defaults ("", -1, null, or a city with ID CLocal) when nothing has
 * been saved.
 */
package app.location;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import app.alarm.util.DeviceUtil;
import app.alarm.util.PermissionCheckHelper;
import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.worldclock.CityObj;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class LocaleUtils {
    private static final String TAG = DeviceUtil.logPrefix + "LocationHelper";
    /**
     * LocationFetcher counts this in one-second ticks, and its fallback fires on the first tick
     * past this value, so about 16 seconds after start with the default.
     */
    public static int TIMEOUT_SECONDS = 15;
    public static String ACTION = "com.teltario.deskclock.location_action";
    public static String EXTRA_FLAG = "location_flag";
    public static String TIP_TAG = "location_tip";
    /**
     * Used only by position in getSupportedLocale: index 0 is skipped, and indices 1, 3 and 13 get
     * country-specific handling. Since the first match wins, repeated codes never reach their
     * later indices.
     */
    private static final String[] LANGUAGE_CODES = new String[]{"", "en", "es", "fr", "da", "pt", "nl", "nb", "it", "de", "sv", "fi", "en", "zh", "zh", "en", "en", "sk", "ro", "cs", "hu", "pl", "en", "en", "en", "ru", "ar", "el", "en", "ja", "ko", "tr", "fr", "iw", "bg", "et", "in", "th", "uk", "vi", "lt", "lv", "hr", "hi", "ms", "sl", "sr"};

    public static String getCityName(Context c) {
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(c, "com.teltario.deskclock.location_city", Context.MODE_MULTI_PROCESS);
        return prefs.getString("city_key", "");
    }

    public static String getCityNameByGeocoder(Geocoder geocoder, double latitude, double longitude) {
        String cityName = null;
        try {
            // The presence check lets callers get null without attempting a lookup when no
            // geocoding backend exists.
            if (geocoder == null || !Geocoder.isPresent()) {
                Log.w(TAG, "Geocoder is null or is not present");
                return null;
            }

            // getFromLocation is a blocking lookup that asks for at most five candidate addresses
            // for the point.
            List<Address> list = geocoder.getFromLocation(latitude, longitude, 5);
            if (list == null || list.isEmpty()) {
                Log.d(TAG, "getCityNameByGeocoder list = null or zero length");
                return null;
            }

            // Takes the sub-admin area of the first address that has one. If none does, cityName
            // keeps the last address's value, which may be null or empty, so callers test it with
            // TextUtils.isEmpty.
            for (int i = 0; i < list.size(); i++) {
                Address address = list.get(i);
                cityName = address.getSubAdminArea();
                if (!TextUtils.isEmpty(cityName)) {
                    if (DeviceUtil.debug)
                        Log.d(TAG, "getCityNameByGeocoder cityName = " + cityName);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getCityNameByGeocoder error = " + e.getMessage());
        }

        return cityName;
    }

    public static String[] getCoordinates(Context c) {
        String[] coordinates = new String[2];

        SharedPreferences prefs = PrefsUtil.getSharedPreferences(c, "com.teltario.deskclock.location_city", Context.MODE_MULTI_PROCESS);
        coordinates[0] = prefs.getString("city_lat", "");
        coordinates[1] = prefs.getString("city_lon", "");

        // Both latitude and longitude must be stored; one without the other yields null rather
        // than a half-filled array.
        if (!TextUtils.isEmpty(coordinates[0]) && !TextUtils.isEmpty(coordinates[1])) {
            return coordinates;
        }
        return null;
    }

    public static String getLocaleTag() {
        String localeTag = null;
        Locale localeDefault = Locale.getDefault();
        String language = localeDefault.getLanguage();
        // Country is lowercased so the comparisons below match the uppercase region codes Locale
        // reports, such as "TW" or "GB".
        String country = localeDefault.getCountry().toLowerCase();

        // Builds a language-REGION tag only for the regions listed below, and otherwise the bare
        // language. For example, zh_TW gives "zh-TW", pt_AO gives "pt", and fr_FR gives "fr".
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {
                localeTag = "zh-CN";
            } else if ("tw".equals(country)) {
                localeTag = "zh-TW";
            } else if ("hk".equals(country)) {
                localeTag = "zh-HK";
            } else {
                localeTag = language;
            }
        } else if ("pt".equals(language)) {
            if ("br".equals(country)) {
                localeTag = "pt-BR";
            } else if ("pt".equals(country)) {
                localeTag = "pt-PT";
            } else {
                localeTag = language;
            }
        } else if ("en".equals(language)) {
            if ("gb".equals(country)) {
                localeTag = "en-GB";
            } else {
                localeTag = language;
            }
        } else if ("es".equals(language) && "us".equals(country)) {
            localeTag = "es-US";
        } else {
            localeTag = language;
        }

        // This runs after all the branches, so any locale with country MM, whatever its language,
        // yields the lowercase "en-us".
        if ("mm".equals(country)) {
            localeTag = "en-us";
        }

        return localeTag;
    }

    public static String getSavedLocale(Context c) {
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(c, "com.teltario.deskclock.location_city", Context.MODE_MULTI_PROCESS);
        return prefs.getString("location_locale", "");
    }

    public static CityObj getSavedCity(Context c) {
        String defaultTimeZone = TimeZone.getDefault().getID();

        SharedPreferences prefs = PrefsUtil.getSharedPreferences(c, "com.teltario.deskclock.location_city", Context.MODE_MULTI_PROCESS);
        // CLocal is used when no ID was saved, and it matches the ID that updateCityFromLocation
        // gives the located city.
        String id = "CLocal";
        String name = prefs.getString("city_name", "");
        String nameEn = prefs.getString("city_nameEn", "");
        String timezone = prefs.getString("city_timezone", defaultTimeZone);
        id = prefs.getString("city_id", id);

        CityObj newCityObj = new CityObj(name, timezone, id, nameEn);

        return newCityObj;
    }

    public static int getSavedFlag(Context c) {
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(c, "com.teltario.deskclock.location_city", Context.MODE_MULTI_PROCESS);
        // -1 means no flag was ever saved by saveLocationFlag.
        return prefs.getInt("location_flag", -1);
    }

    public static Locale getSupportedLocale() {
        Locale sysLocale = Locale.getDefault();
        String lang = sysLocale.getLanguage();
        String country = sysLocale.getCountry();

        // Starting at 1 skips the empty entry at index 0, so an empty language falls through to
        // ENGLISH. Example: en_GB hits index 1 and returns Locale.UK, fr_CA hits 3 and returns
        // CANADA_FRENCH, de_AT hits 9 and returns the system locale unchanged, and the unlisted fa
        // returns Locale.ENGLISH.
        for (int i = 1; i < LANGUAGE_CODES.length; i++) {
            if (lang.equalsIgnoreCase(LANGUAGE_CODES[i])) {
                if (i == 1) {
                    if (country.equalsIgnoreCase("GB")) {
                        return Locale.UK;
                    }
                    return sysLocale;
                } else if (i == 3) {
                    if (country.equalsIgnoreCase("CA")) {
                        return Locale.CANADA_FRENCH;
                    }
                    return sysLocale;
                } else if (i == 13) {
                    if (country.equalsIgnoreCase("TW")) {
                        return Locale.TRADITIONAL_CHINESE;
                    } else if (country.equalsIgnoreCase("CN")) {
                        return Locale.SIMPLIFIED_CHINESE;
                    }
                    return sysLocale;
                } else {
                    return sysLocale;
                }
            }
        }
        return Locale.ENGLISH;
    }

    public static void broadcastLocationUnavailable(Context context) {
        Intent locationResult = new Intent(LocaleUtils.ACTION);
        locationResult.putExtra(LocaleUtils.EXTRA_FLAG, false);
        context.sendBroadcast(locationResult);
    }

    public static boolean isLocationPermissionGranted(Context c) {
        SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(c);
        boolean isPermissionGranted = PermissionCheckHelper.isPermissionGranted(c, android.Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionCheckHelper.isPermissionGranted(c, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean isGetLocationOn = prefs.getBoolean("location_key", false);
        // The dialog preference counts as granted only when its stored int is exactly 1; 0 is the
        // default when it is absent.
        boolean isCTALocationGranted = prefs.getInt("cta_location_dialog_show1", 0) == 1;
        Log.i(TAG, "isPermissionGranted: " + isPermissionGranted + ", isGetLocationOn: " + isGetLocationOn
                + ", isCTALocationGranted: " + isCTALocationGranted);
        // All of these must hold: fine or coarse permission, the location_key switch, and, only
        // where DeviceUtil.isCnSku is true, the dialog consent.
        if (!isPermissionGranted || !isGetLocationOn || (DeviceUtil.isCnSku() && !isCTALocationGranted)) {
            return false;
        }
        return true;
    }

    public static boolean showLocationTipIfDisabled(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Returns true whenever both providers are off, even if the tip is already showing; the
        // tag lookup only prevents stacking a second tip dialog.
        if (!isGpsEnabled && !isNetworkEnabled) {
            FragmentManager fragMgr = activity.getFragmentManager();
            LocationTipFragment fragment = (LocationTipFragment) fragMgr.findFragmentByTag(LocaleUtils.TIP_TAG);
            if (fragment == null) {
                LocationTipFragment.newInstance().show(fragMgr, LocaleUtils.TIP_TAG);
            }
            return true;
        }
        return false;
    }

    public static void updateCityFromLocation(Context context, double latitude, double longitude) {
        // The first lookup uses the locale from getSupportedLocale, so the shown name follows the
        // system language where it is listed.
        Geocoder geocoder = new Geocoder(context, LocaleUtils.getSupportedLocale());
        String cityName = LocaleUtils.getCityNameByGeocoder(geocoder, latitude, longitude);

        if (!TextUtils.isEmpty(cityName)) {
            // The English lookup runs only after a localized name was found. Its result may be
            // null and is stored alongside without a check.
            geocoder = new Geocoder(context, Locale.ENGLISH);
            String cityNameEN = LocaleUtils.getCityNameByGeocoder(geocoder, latitude, longitude);
            String defaultTimeZone = TimeZone.getDefault().getID();
            CityObj cityObj = new CityObj(cityName, defaultTimeZone, "CLocal", cityNameEN);

            String updateTime = String.valueOf(System.currentTimeMillis());
            cityObj.saveLocation(context, String.valueOf(latitude), String.valueOf(longitude), "", updateTime, LocaleUtils.getLocaleTag());

            Intent locationResult = new Intent(LocaleUtils.ACTION);
            locationResult.putExtra(LocaleUtils.EXTRA_FLAG, true);
            context.sendBroadcast(locationResult);
        } else {
            Log.e(TAG, "updateCurrentLocationNameByGeocoder fail when getCityNameByGeocoder");
            LocaleUtils.broadcastLocationUnavailable(context);
        }
    }

    /** True when the device clock is set by hand (automatic time off). */
    public static boolean usesStoredTime(Context c) {
        // A missing AUTO_TIME setting defaults to 1, so it counts as automatic and this returns
        // false.
        return android.provider.Settings.Global.getInt(c.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 1) == 0;
    }

    public static void saveLocationFlag(Context c, int flag) {
        SharedPreferences.Editor editor = PrefsUtil.getSharedPreferences(c, "com.teltario.deskclock.location_city", Context.MODE_MULTI_PROCESS).edit();
        editor.putInt("location_flag", flag);
        // commit writes synchronously and blocks the caller until the write is done.
        editor.commit();
    }
}
