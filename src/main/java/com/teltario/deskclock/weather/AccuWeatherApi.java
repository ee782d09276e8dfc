/*
 * Implements the AccuWeather variant of the weather client. It builds request URLs for a city
 * search by name, a reverse lookup by coordinates and current conditions, and parses each JSON
 * response into a city key, a CityObj or a WeatherInfo. The base class makes the HTTP calls and
 * passes response bodies to these parsers, so builders and parsers work in pairs: buildCityUrl
 * feeds parseCityKey, buildGpsUrl feeds both parseCityKey and parseCity, and buildWeatherUrl feeds
 * parseWeather. Every URL starts from apiBase and carries the key assembled by getApiKey, and city
 * names pass through a fixed alias table before they are searched.
 */
package com.teltario.deskclock.weather;

import android.content.Context;
import android.location.Geocoder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.alarm.util.DeviceUtil;
import app.location.LocaleUtils;

import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;
import com.teltario.deskclock.worldclock.CityObj;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AccuWeatherApi extends BaseWeatherApi {
    private static final String TAG2 = DeviceUtil.logPrefix + "AccuWeatherAPI";
    /**
     * Search aliases paired by index with cityDisplayNames: entry i here is replaced by entry i
     * there. Both arrays must therefore stay in the same order, and the second must be at least as
     * long as the first, or building the map throws ArrayIndexOutOfBoundsException.
     */
    private final String[] cityNames = {"South Pole", "Kiev(Kyiv)",
            "Saint-Petersburg", "Tokyo, Osaka", "Amsterdam, Berlin",
            "Ekaterinburg", "Canary", "Cape Verde", "Bali Island", "Guam",
            "Isle of Man", "Lesser Sunda Islands", "Toshkent", "Guyana",
            "Maluku Islands", "Mauritius", "New South Wales", "Sulawesi",
            "Kiritimati", "Maldives", "Saskatchewan", "West Timor",
            "St. Kitts", "Cayman", "Crab Hill", "Vatican", "San José",
            "Vincennes", "Beulah", "New Salem", "Sao Paulo", "St. Johns",
            "Aqtau", "Hamilton", "Stanley", "St. John's(Canada)",
            "St. John's(Antigua and Barbuda)", "Brasilia", "Cambridge",
            "Kirkland", "Hyderabad", "Malta", "Marengo"
    };
    private final String[] cityDisplayNames = {"Amundsen-Scott South Pole Station",
            "Kiev", "Saint Petersburg", "Tokyo", "Amsterdam", "Yekaterinburg",
            "Santa Cruz de Tenerife", "Praia", "Denpasar", "Hagatna",
            "Douglas,IM", "Mataram", "Chirchik", "Georgetown", "Ambon",
            "Port Louis", "Sydney", "Makassar", "Tabwakea", "Male",
            "Saskatchewan Beach", "Kupang", "Basseterre", "George Town,Cayman Islands",
            "Crab Hill, Barbados", "Vatican City", "San José, Costa Rica",
            "Vincennes, America", "Beulah, North Dakota", "New Salem, North Dakota",
            "Sao Paulo, Brazil", "St. Johns, Canada", "Aqtau, Mangghystau",
            "Hamilton, Bermuda", "Stanley, Falkland Islands", "St. John's, Canada",
            "St. John's, Antigua and Barbuda", "Brasilia, Brazil",
            "Cambridge, America", "Kirkland, Washington", "Hyderabad, India", "Valletta",
            "Marengo, Indiana"
    };
    /**
     * Null until the first mapCityName call builds it, then reused for every later lookup.
     */
    private HashMap cityNameMap = null;

    public AccuWeatherApi(Context context) {
    }

    // map city names to the names used for the AccuWeather search
    private String mapCityName(String source) {
        // A name with no alias is returned unchanged; for example "Tokyo, Osaka" becomes "Tokyo"
        // while "Paris" stays "Paris".
        String reval = source;
        if (cityNameMap == null) {
            cityNameMap = new HashMap();
            for (int i = 0; i < cityNames.length; i++) {
                cityNameMap.put(cityNames[i], cityDisplayNames[i]);
            }
        }
        if (cityNameMap.containsKey(source)) {
            reval = (String) cityNameMap.get(source);
        }
        return reval;
    }

    /** The API's base address: the setting "weather_api_base" when set, otherwise the API's own host. */
    static String apiBase(Context cxt) {
        return PrefsUtil.getDefaultSharedPreferences(cxt).getString("weather_api_base", "https://api.accuweather.com");
    }

    /**
     * Joins three string resources in order, after dropping the first character of each.
     */
    private static String getApiKey(Context cxt) {
        String k1 = cxt.getString(R.string.accuk);
        String k2 = cxt.getString(R.string.accue);
        String k3 = cxt.getString(R.string.accuy);
        return k1.substring(1) + k2.substring(1) + k3.substring(1);
    }

    @Override
    String buildCityUrl(Context cxt, String key4Search) {
        String language = "en";    // always use english to get city name
        String key = mapCityName(key4Search);  // map to accuweather name
        if (DeviceUtil.debug) Log.i(TAG2, "buildCityUrl with " + key4Search + " -> " + key);
        // Uri.encode already percent-encodes spaces in the search text, so the final replace only
        // affects spaces elsewhere in the URL, such as in a configured apiBase.
        return String.format(
                apiBase(cxt) + "/locations/v1/search?q=%s&apikey=%s&language=%s&details=false",
                Uri.encode(key), getApiKey(cxt), language).replace(" ", "%20");
    }

    @Override
    String buildGpsUrl(Context cxt, String lat, String lon) {
        String language = LocaleUtils.getLocaleTag();    // use local language
        // The coordinates are masked as *** in the log, so only the language is printed.
        if (DeviceUtil.debug) Log.i(TAG2, "buildGpsUrl with ***, " + language);
        // Latitude and longitude are inserted as given, without encoding, joined by a comma into
        // the q value.
        return String.format(
                apiBase(cxt) + "/locations/v1/cities/geoposition/search.json?q=%s,%s&apikey=%s&language=%s",
                lat, lon, getApiKey(cxt), language).replace(" ", "%20");
    }

    @Override
    String buildWeatherUrl(Context cxt, String cityId) {
        String language = LocaleUtils.getLocaleTag();
        if (DeviceUtil.debug) Log.i(TAG2, "buildWeatherUrl with " + cityId + ", " + language);
        // cityId is inserted unencoded as a path segment; it is the Key value that parseCityKey
        // returned for this provider.
        return String.format(
                apiBase(cxt) + "/currentconditions/v1/%s.json?apikey=%s&language=%s&details=true",
                cityId, getApiKey(cxt), language).replace(" ", "%20");
    }

    // maps an AccuWeather icon number to an index of the icon arrays
    @Override
    int convertIconId(int icon) {
        if (icon == -1) {                           // missing icon falls back to the first one
            icon = 1;
        }
        // Icons 1 to 8 map to icon - 1, so 5 gives 4, and -1 (turned into 1 above) gives 0.
        int iconId = icon - 1;
        // Icons 9 to 26 map to icon - 3, so 12 gives 9.
        if (icon > 8 && icon <= 26) {
            iconId = icon - 3;
        }
        // Above 26, iconId still holds icon - 1 at this point, so the total shift is 5: icon 30
        // gives 29 - 4 = 25.
        if (icon > 26) {
            iconId = iconId - 4;
        }
        // An icon of 0 yields -1, which getIconResource treats as out of range.
        return iconId;
    }

    // Parser for AccuWeather: city name prefers the geocoder's locality name
    @Override
    CityObj parseCity(Context cxt, String lat, String lon, String data) throws JSONException {
        // Expects a single JSON object. A missing key among those read before the try below throws
        // JSONException, which reaches the caller instead of producing null.
        JSONObject dataJsonObj = new JSONObject(data);
        String city = dataJsonObj.getString("LocalizedName");   // may empty
        String cityEng = dataJsonObj.getString("EnglishName");
        String c = dataJsonObj.getJSONObject("Country").getString("LocalizedName");
        String timezone = dataJsonObj.getJSONObject("TimeZone").getString("Name");
        JSONArray sa = dataJsonObj.getJSONArray("SupplementalAdminAreas");
        JSONObject aa = dataJsonObj.getJSONObject("AdministrativeArea");
        // An empty AdministrativeArea object is skipped; otherwise its non-empty LocalizedName
        // replaces the country name.
        if (!"{}".equals(aa.toString())) {
            String country = aa.getString("LocalizedName");
            if (!TextUtils.isEmpty(country)) {
                c = country;
            }
        }
        // prefer use SupplementalAdminAreas for city
        if (!"[]".equals(sa.toString())) {
            JSONObject cityObj = sa.getJSONObject(0);   // only first data
            city = cityObj.getString("LocalizedName");  // may empty
            // The English name is replaced together with the localized one, so both come from the
            // same area.
            cityEng = cityObj.getString("EnglishName");
        }
        // For example, an empty LocalizedName together with an EnglishName of "Hamilton" leaves
        // city as "Hamilton".
        if (TextUtils.isEmpty(city)) {
            city = cityEng;
        }
        if (DeviceUtil.debug) Log.d(TAG2, "parserCity country =" + c
                + ", timezone = " + timezone + ", city = " + city + "(" + cityEng + ")");
        CityObj city_ret;
        try {
            // The coordinate parsing and the geocoder lookups sit inside the try, so a malformed
            // lat or lon, or any geocoder error, makes the method return null instead of throwing.
            double latW = Double.parseDouble(lat);
            double lonW = Double.parseDouble(lon);
            Geocoder geocoder = new Geocoder(cxt, LocaleUtils.getSupportedLocale());
            String name = LocaleUtils.getCityNameByGeocoder(geocoder, latW, lonW);
            // Only a non-empty geocoder result overrides the API names. In that case both names
            // come from the geocoder: the localized one from the supported locale and the English
            // one from a second lookup in English.
            if (!TextUtils.isEmpty(name)) {
                Geocoder geocoderEnglish = new Geocoder(cxt, Locale.ENGLISH);
                cityEng = LocaleUtils.getCityNameByGeocoder(geocoderEnglish, latW, lonW);
                city = name;
            }
            // "CLocal" is the same literal BaseWeatherApi compares cityId against to treat a city
            // as the local one.
            city_ret = new CityObj(city, timezone, "CLocal", cityEng);
        } catch (Exception e) {
            city_ret = null;
            e.printStackTrace();
            Log.e(TAG2, "parserCity error = " + e.getMessage());
        }
        return city_ret;
    }

    // Parser for AccuWeather (only one data)
    @Override
    String parseCityKey(String data) throws JSONException {
        // Stays empty when the response parses to neither an object nor an array, such as a bare
        // string.
        String ret = "";
        // nextValue lets one parser accept either a single result object or an array of results.
        JSONTokener jsonPaser = new JSONTokener(data);
        Object dataJson = jsonPaser.nextValue();
        if (dataJson instanceof JSONObject) {
            JSONObject dataJsonObj = (JSONObject) dataJson;
            ret = dataJsonObj.getString("Key");
        } else if (dataJson instanceof JSONArray) {
            JSONArray dataJsonArr = (JSONArray) dataJson;
            // An empty array makes getJSONObject(0) throw JSONException, which reaches the caller.
            JSONObject dataObj = dataJsonArr.getJSONObject(0);  // only first data
            ret = dataObj.getString("Key");
        }
        if (DeviceUtil.debug) Log.d(TAG2, "parserCityKey key = " + ret);
        return ret;
    }

    @Override
    WeatherInfo parseWeather(CityObj c, String city_id, String data) {
        WeatherInfo weatherObj = null;
        try {
            // The conditions response is read as an array and only its first element is used; an
            // empty array leaves the result null.
            JSONArray rareJsonArr = new JSONArray(data);
            if (rareJsonArr.length() > 0) {
                HashMap map = new HashMap();
                JSONObject rareJsonObj = rareJsonArr.getJSONObject(0);
                // city_obj.cityId is real cityId in local database
                map.put("city_no", c.cityId);  // "CLocal" for local cityId
                // city_id is for weather API use
                map.put("city_id", city_id);
                map.put("city_nameen", c.enName);  // cityId related city
                // get(...).toString() stores each value as text whatever its JSON type, so the
                // icon number goes into the map as a string.
                map.put("weather_text", rareJsonObj.get("WeatherText").toString());
                map.put("weather_icon", rareJsonObj.get("WeatherIcon").toString());
                // getString on a numeric Value returns its text, so 21.5 becomes "21.5". A missing
                // Metric or Imperial object throws and is caught below.
                String temperatureC = rareJsonObj.getJSONObject("Temperature").getJSONObject("Metric").getString("Value");
                String temperatureF = rareJsonObj.getJSONObject("Temperature").getJSONObject("Imperial").getString("Value");
                map.put("temperature_c", temperatureC);
                map.put("temperature_f", temperatureF);
                // get update time in ms
                String updateTime = String.valueOf(System.currentTimeMillis());
                map.put("update_time", updateTime);
                // Uses the locale tag current at parse time, the same source buildWeatherUrl uses
                // for the language parameter.
                map.put("local_lan", LocaleUtils.getLocaleTag());
                weatherObj = new WeatherInfo(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG2, "parserWeather " + c + ", error = " + e.getMessage());
        }
        return weatherObj;
    }
}
