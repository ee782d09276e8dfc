/*
 * A configuration activity for a clock widget lists the world-clock cities with their current
 * times. When the user picks one, it stores the city and zone in per-widget preferences,
 * broadcasts an update for the widget and returns RESULT_OK with the widget ID. Subclasses call
 * setWidgetType to set widgetType, which prefixes the time-zone preference key. The result
 * defaults to RESULT_CANCELED, so backing out leaves the widget unconfigured. The add menu item
 * opens ClockWidgetCitySelection. A receiver registered in onResume then waits for an add or
 * delete broadcast and either configures the widget with the newest saved city or closes.
 */
package com.teltario.deskclock.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.city.CityPrefs;
import app.city.WorldClockAdapter;

import com.teltario.deskclock.AlarmUtils;
import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.util.MyViewManager;
import com.teltario.deskclock.worldclock.CityObj;
import com.teltario.updatesdk.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public abstract class ClockWidgetConfigure extends Activity {
    /**
     * Stays 0 when the launching intent has no extras; otherwise it holds the extra or
     * INVALID_APPWIDGET_ID.
     */
    protected int mCurWidgetId = 0;
    private WorldClockAdapter mAdapter;
    private mBrodcastReceiver mIntentReceiver;
    private ListView myListView;
    private Calendar mCalendar;
    private List<CityObj> mCityObjs = new ArrayList<CityObj>();
    private List<String> mCityTimes = new ArrayList<String>();
    private List<String> mCityZone = new ArrayList<String>();
    private ClockWidgetAdapter adapter;
    /**
     * Used as the prefix of the time-zone key; it stays 0 unless a subclass calls setWidgetType.
     */
    private int widgetType;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(false);
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mCurWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Set before anything else can finish the activity, so any exit before a city is picked
        // reports cancellation to the widget host.
        setResult(RESULT_CANCELED);
        initPadUI();
    }

    private void initPadUI() {
        // In this activity, we only let users choose city and save choice.
        setContentView(R.layout.widge_setting);
        MyViewManager.setCommonView(this);
        mCalendar = Calendar.getInstance();
        mAdapter= new WorldClockAdapter(this, true);
        // For each world-clock city, its display name, its current time in its own zone and its
        // zone ID are added at the same index of the three lists. For example, 14:05 shows as
        // "14:05" with "kk:mm" in 24-hour mode and as "2:05PM" with "h:mmaa" otherwise.
        for (int i = 0; i < mAdapter.getCities().length; i++) {

            CityObj co = (CityObj) mAdapter.getCities()[i];
            co.cityName = PrefsUtil.getCityName(co, (CityObj) mAdapter.getCityMap().get(co.cityId));
            mCityObjs.add(co);
            // The one Calendar is reused: changing its zone keeps the same instant but changes the
            // hour and minute fields that format reads.
            mCalendar.setTimeZone(TimeZone.getTimeZone(co.timezone));
            mCityTimes.add((String) DateFormat.format(
                    AlarmUtils.is24Hour(this) ? "kk:mm" : "h:mmaa", mCalendar));
            mCityZone.add(co.timezone);
        }
        adapter = new ClockWidgetAdapter(this);
        adapter.updateData(mCityObjs, mCityTimes, mCityZone);
        myListView = (ListView) findViewById(R.id.myListView);
        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The city index is read from the view ID that ClockWidgetAdapter.getView set to
                // the row position, not from the position argument.
                int cityPosition = arg1.getId();            
                CityObj co = mCityObjs.get(cityPosition);
                onZoneSelected(co.timezone,co.cityName,co.cityId);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only once, so the receiver stays active across pause and resume until
        // onDestroy unregisters it.
        if (mIntentReceiver == null) {
            mIntentReceiver = new mBrodcastReceiver();
            IntentFilter filter = new IntentFilter("com.teltario.deskclock.worldclock.edit.add");
            filter.addAction("com.teltario.deskclock.worldclock.edit.delete");
            registerReceiver(mIntentReceiver, filter, RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mCurWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIntentReceiver != null) {
            unregisterReceiver(mIntentReceiver);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.widget_clock_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_item_add:
                Intent ci = new Intent(this, ClockWidgetCitySelection.class);
                // The widget ID is passed only when it is not 0, so the selection screen can tag
                // its broadcast with it.
                if(mCurWidgetId!=0){
                    ci.putExtra("WIDGETID", mCurWidgetId);
                }
                startActivity(ci);
                break;
        }
        // After starting the selection activity this falls through to the superclass result
        // instead of returning true.
        return super.onOptionsItemSelected(item);
    }

    private void UpdateCurWidgetData(String newtimezone, String newcity, String cityid) {

        // Three keys per widget go to the multi-process "com.teltario.deskclock.widget" file. For
        // example, widget 7 with widgetType 2 writes "location_7", "2_7" (the zone) and
        // "cityid_7".
        SharedPreferences.Editor prefs_widget_edit = this.getSharedPreferences(
                "com.teltario.deskclock.widget", Context.MODE_MULTI_PROCESS).edit();
        prefs_widget_edit.putString("location_" + mCurWidgetId, newcity);
        prefs_widget_edit.putString(widgetType + "_" + mCurWidgetId, newtimezone);
        prefs_widget_edit.putString("cityid_" + mCurWidgetId, cityid);
        prefs_widget_edit.commit();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The existence counter is seeded with the provider's current count only if it was never
        // written.
        if (prefs.getInt(MyWidgetProvider.WIDGET_EXIST_HELP, -1) == -1) {
            prefs.edit().putInt(MyWidgetProvider.WIDGET_EXIST_HELP, MyWidgetProvider.widgetTypeNumber).commit();
        }
    }

    public void onZoneSelected(String newtimezone, String newcity, String cityid) {
        // The preferences are committed before the broadcast goes out, so anything handling the
        // broadcast can already read the new values.
        UpdateCurWidgetData(newtimezone, newcity, cityid);
        // Tell the widget to update itself
        Intent add_widget = new Intent("com.teltario.deskclock.widget.fenletia.action");
        add_widget.putExtra("widgetID", mCurWidgetId);
        add_widget.putExtra("timezone", newtimezone);
        add_widget.putExtra("location", newcity);
        add_widget.putExtra("action", "add");
        add_widget.putExtra("type", widgetType);
        add_widget.setPackage(getPackageName());
        sendBroadcast(add_widget);
        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        // The widget host expects the same appWidgetId back in the result to accept the
        // configuration.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mCurWidgetId);
        setResult(RESULT_OK, resultValue);

        finish();
    }

    public synchronized void setWidgetType(int type){
        widgetType = type;
    }
    public class mBrodcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.teltario.deskclock.worldclock.edit.add")) {
                // A broadcast tagged with a different widget ID closes this activity instead of
                // configuring it.
                if (intent.getIntExtra("WIDGETID", 0) == mCurWidgetId) {

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ClockWidgetConfigure.this);
                    // The last value, in iteration order, of the saved-city map is taken as the
                    // newly added city. An empty map makes the index -1, which throws.
                    CityObj co = (CityObj) CityPrefs.readCities(prefs).values().toArray()[CityPrefs.readCities(prefs).size() - 1];
                    co.cityName = PrefsUtil.getCityName(co, (CityObj) mAdapter.getCityMap().get(co.cityId));
                    onZoneSelected(co.timezone, co.cityName, co.cityId);
                } else {
                    finish();
                }
            } else if (intent.getAction().equals("com.teltario.deskclock.worldclock.edit.delete")) {
                finish();
            }
        }

    };
}
