/*
 * Builds five parallel lists, one entry per row in the same index order, and passes them to the
 * adapter in a single setData call. Saved cities come from CityPrefs in their stored order, and
 * each name is taken from the PrefsUtil.loadCityList catalogue when the city's id points into it.
 * writeOrder turns the adapter's current row order back into the saved map, and the LinkedHashMap
 * keeps that insertion order when it is written.
 */
package com.teltario.deskclock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import app.city.CityPrefs;
import app.location.LocaleUtils;

import com.teltario.deskclock.widget.swipeablelistview.SwipeableListView;
import com.teltario.deskclock.worldclock.CityObj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * The world clock edit list: the local city first, then the saved cities, each with its time.
 * A row's delete button removes the city (WorldClockAdapter.DeleteCityTask sends edit.delete);
 * dragging a row by its handle writes the new order and sends edit.reorder.
 */
public class DeskClockEditActivity extends Activity {
    public static final String EXTRA_CITY_ID = "city_id";

    private CityListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.desk_clock_edit_activity);
        setTitle(R.string.menu_edit_cities);

        adapter = new CityListAdapter(this);
        SwipeableListView list = findViewById(R.id.cities_edit_list);
        list.setAdapter(adapter);
        list.setOnItemDropListener(new SwipeableListView.OnItemDropListener() {
            @Override
            public void onItemDrop(int startPos, int endPos) {
                // The positions go unused; the new order is read from the adapter.
                writeOrder();
            }
        });
        loadRows();
    }

    private void loadRows() {
        List cities = new ArrayList();
        List times = new ArrayList();
        List amPms = new ArrayList();
        List moves = new ArrayList();
        List deletes = new ArrayList();

        CityObj local = LocaleUtils.getSavedCity(this);
        // The local row always shows the device's current zone, whatever zone was saved with the
        // city.
        local.timezone = TimeZone.getDefault().getID();
        if (TextUtils.isEmpty(local.cityName)) {
            local.cityName = TimeZone.getDefault().getDisplayName();
        }
        cities.add(local);
        CityObj[] catalogue = PrefsUtil.loadCityList(this);
        for (Object o : CityPrefs.readCities(PrefsUtil.getDefaultSharedPreferences(this)).values()) {
            CityObj city = (CityObj) o;
            // An id of "C" plus digits points into the catalogue, e.g. "C12" gives index 11; any
            // other id, or an index past the catalogue's end, passes null.
            int index = city.cityId.startsWith("C") && TextUtils.isDigitsOnly(city.cityId.substring(1))
                    ? Integer.parseInt(city.cityId.substring(1)) - 1 : -1;
            city.cityName = PrefsUtil.getCityName(city, index >= 0 && index < catalogue.length ? catalogue[index] : null);
            cities.add(city);
        }

        boolean is24 = DateFormat.is24HourFormat(this);
        // One Date serves every row, so all the cities show the same instant.
        Date now = new Date();
        for (Object o : cities) {
            TimeZone zone = TimeZone.getTimeZone(((CityObj) o).timezone);
            SimpleDateFormat time = new SimpleDateFormat(is24 ? "HH:mm" : "h:mm", Locale.getDefault());
            time.setTimeZone(zone);
            times.add(time.format(now));
            SimpleDateFormat ampm = new SimpleDateFormat("a", Locale.getDefault());
            ampm.setTimeZone(zone);
            // In 24-hour mode a row reads e.g. "13:05" with no mark; otherwise it reads "1:05"
            // with the locale's PM text.
            amPms.add(is24 ? "" : ampm.format(now));
            moves.add(View.VISIBLE);
            deletes.add(View.VISIBLE);
        }
        adapter.setData(cities, times, amPms, moves, deletes);
    }

    /**
     * Saves the saved cities in the order the list shows them. During a drag the dragged row is a
     * blank placeholder, which stands for the one saved city the list no longer shows.
     */
    void writeOrder() {
        SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(this);
        LinkedHashMap saved = CityPrefs.readCities(prefs);
        Set<String> shownIds = new HashSet<>();
        // Collected first so the placeholder branch can tell which saved cities have no row on
        // screen.
        for (Object o : adapter.getCities()) {
            shownIds.add(((CityObj) o).cityId);
        }
        LinkedHashMap ordered = new LinkedHashMap();
        for (Object o : adapter.getCities()) {
            CityObj city = (CityObj) o;
            // A row whose id is not a saved key is skipped, so the local row is written only if
            // its id is also saved.
            if (saved.containsKey(city.cityId)) {
                ordered.put(city.cityId, saved.get(city.cityId));
            } else if ("".equals(city.cityId)) {
                // E.g. saved A, B, C with B dragged below C: the list shows local, A, C,
                // placeholder, and the written order is A, C, B. With no placeholder, a saved city
                // that no row shows is left out of the map.
                for (Object s : saved.values()) {
                    CityObj dragged = (CityObj) s;
                    if (!shownIds.contains(dragged.cityId)) {
                        ordered.put(dragged.cityId, dragged);
                    }
                }
            }
        }
        CityPrefs.writeCities(prefs, ordered);
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(new Intent("com.teltario.deskclock.worldclock.edit.reorder").setPackage(getPackageName()));
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog the adapter still shows before the activity is torn down.
        adapter.dismissDialog();
        super.onDestroy();
    }
}
