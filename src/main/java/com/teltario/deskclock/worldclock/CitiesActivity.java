package com.teltario.deskclock.worldclock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import app.alarm.util.ActivityStyler;
import app.city.CityPrefs;
import app.city.SearchMatcher;

import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Adds a world clock city: the catalogue is searched as the user types, and a tapped city is
 * appended to the saved list, announced to the world clock and the widgets, and the screen closes.
 */
public class CitiesActivity extends Activity {
    private CityObj[] catalogue;
    private final List<CityObj> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.applyActivityStyle(this);
        setContentView(R.layout.cities_activity);
        setTitle(R.string.actionbar_add_city);
        catalogue = PrefsUtil.loadCityList(this);

        ListView list = findViewById(R.id.cities_list);
        list.setEmptyView(findViewById(R.id.cities_empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addCity(shown.get(position));
            }
        });

        SearchView search = findViewById(R.id.search_view);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                filter(query);
                return true;
            }
        });
        filter("");
    }

    /** Shows the catalogue cities that match the query; all of them for an empty query. */
    void filter(String query) {
        String q = query == null ? "" : query.trim().toLowerCase();
        shown.clear();
        adapter.clear();
        for (CityObj city : catalogue) {
            if (q.isEmpty() || matches(city.cityName, q)) {
                shown.add(city);
                adapter.add(city.cityName);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Latin queries go through the tree's word-prefix matcher ("ny" and "new y" find New York);
     * others look for the query inside the name.
     */
    private static boolean matches(String name, String q) {
        String lower = name.toLowerCase().replace("'", "");
        if (SearchMatcher.isLatin(q)) {
            String normalized = SearchMatcher.normalizeQuery(q);
            return normalized == null || normalized.isEmpty() || new SearchMatcher().matches2(normalized, lower);
        }
        return lower.contains(q);
    }

    void addCity(CityObj city) {
        SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(this);
        LinkedHashMap cities = CityPrefs.readCities(prefs);
        // The picked city becomes the last entry, which the widget's configure screen takes.
        cities.remove(city.cityId);
        cities.put(city.cityId, city);
        CityPrefs.writeCities(prefs, cities);

        Intent added = new Intent("com.teltario.deskclock.worldclock.edit.add").setPackage(getPackageName());
        if (getIntent().hasExtra("WIDGETID")) {
            added.putExtra("WIDGETID", getIntent().getIntExtra("WIDGETID", 0));
        }
        sendBroadcast(added);
        sendBroadcast(new Intent("com.teltario.deskclock.widget.city_updated").setPackage(getPackageName()));
        onCitySelectionDone();
    }

    protected void onCitySelectionDone() {
        finish();
    }
}
