/*
 * Shows a single-choice list of time zones taken from resource arrays and saves the tapped one as
 * the home city and zone in the default shared preferences. Ids and labels are parallel arrays.
 * buildSortedTable wraps each pair in a ZoneItem, sorts them under the current sortMode and writes
 * them back into sortedTable, with ids in row 0 and labels in row 1, and the list adapter shows
 * row 1. Menu items re-sort the list in place, and sortMode survives recreation through the saved
 * instance state.
 */
package com.teltario.deskclock;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.alarm.util.ActivityStyler;
import app.location.LocaleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ZonePickerActivity extends ListActivity {
		
	private String[] zoneIds;
	private String[] cityNames;
	/**
	 * After buildSortedTable this refers to the same arrays as sortedTable, so list positions line
	 * up with zone ids.
	 */
	private static String[][] zoneTable;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private ArrayAdapter<String> adapter;
	private List<ZoneItem> zoneList;
	private String[][] sortedTable;
	static long loadTime = 0;
	private int sortMode = 0;
	
	/**
	 * Needs zoneIds, cityNames, zoneList and sortedTable set up first, with cityNames at least as
	 * long as zoneIds. Clearing zoneList first keeps a re-sort from doubling the entries.
	 */
	private String[][] buildSortedTable() {
		zoneList.clear();
		for(int i=0;i<zoneIds.length;i++) {
			zoneList.add(new ZoneItem(this, zoneIds[i], cityNames[i], sortMode));
		}
		Collections.sort(zoneList);
		int i = 0;
		for(ZoneItem m : zoneList){
			sortedTable[0][i] = m.mId;
			sortedTable[1][i] = m.mCityName;
			i++;
		}
		return sortedTable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_activity);
		if (savedInstanceState != null){
			// Restored before buildSortedTable runs, so the list opens in the last chosen order.
			sortMode = savedInstanceState.getInt("SORTTAG");
		}
		
		ActivityStyler.applyActivityStyle(this);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor =prefs.edit();
		editor.commit();
		zoneIds = getResources().getStringArray(R.array.timezone_values);
		cityNames = getResources().getStringArray(R.array.timezone_labels);
		zoneList = new ArrayList<ZoneItem>();

		// Allocated once. Every re-sort overwrites these same arrays, and the adapter was built on
		// zoneTable[1], so notifyDataSetChanged shows the new order.
		sortedTable = new String[2][zoneIds.length];
		loadTime = System.currentTimeMillis()+00;
		zoneTable = buildSortedTable();
		adapter = new ArrayAdapter<String>(
				this,R.layout.city, zoneTable[1]);
		setListAdapter(adapter);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Checks the saved home zone's row and scrolls to it, looking up its position by id in the
		// current sort order.
		getListView().setItemChecked(Arrays.asList(zoneTable[0]).indexOf(prefs.getString("home_time_zone", "tz")),true);
		getListView().setSelection(Arrays.asList(zoneTable[0]).indexOf(prefs.getString("home_time_zone", "tz")));        
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_header, menu);

		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
		// position indexes zoneTable, whose row order matches the list because both come from the
		// last sort.
		editor.putString("home_city",zoneTable[1][position]);
		editor.putString("home_time_zone",zoneTable[0][position]);
		editor.putString("local", LocaleUtils.getLocaleTag());
		editor.commit();
		finish();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		
		case  android.R.id.home:
			finish();
			break;
		case R.id.menu_sort_by_city:
			// sortMode 0 sorts by city and 1 by time difference. The value is passed to each
			// ZoneItem, whose ordering Collections.sort uses.
			sortMode = 0;
			zoneTable = buildSortedTable();
			adapter.notifyDataSetChanged();
			// The check mark is set again because the home zone's row moves when the order
			// changes.
			getListView().setItemChecked(Arrays.asList(zoneTable[0]).indexOf(prefs.getString("home_time_zone", "tz")),true);
			break;
		case R.id.menu_sort_by_time_difffernce:
			sortMode = 1;
			zoneTable = buildSortedTable();
		 	adapter.notifyDataSetChanged();
		 	getListView().setItemChecked(Arrays.asList(zoneTable[0]).indexOf(prefs.getString("home_time_zone", "tz")),true);
			break;

		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle instanceState){
		super.onSaveInstanceState(instanceState);
		// onCreate reads this back under the same key.
		instanceState.putInt("SORTTAG", sortMode);
	}
	
}
