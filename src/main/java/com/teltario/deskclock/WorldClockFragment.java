/*
 * Shows the world-clock tab: a collapsing-toolbar screen with a list of city clocks backed by
 * WorldClockAdapter, and a MapFragment in the top container that tracks a selected city and its
 * key. onCreate fetches the default preferences. onCreateView builds the layout, loads city
 * records from the raw cities resource, and registers a broadcast receiver, a preference listener
 * and a date-format observer; unregisterUpdates removes all three. The receiver turns time,
 * timezone, locale, edit and weather broadcasts into adapter reloads, then pushes the resulting
 * current city to the map fragment. Weather and location refreshes start from the toolbar refresh
 * item, from resume, from becoming visible, and whenever list scrolling goes idle.
 */
package com.teltario.deskclock;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.teltario.deskclock.view.BigTitleListView;
import com.teltario.deskclock.weather.WeatherCache;
import com.teltario.deskclock.worldclock.BasicCitiesActivity;
import com.teltario.deskclock.worldclock.CitiesActivity;
import com.teltario.deskclock.worldclock.CityObj;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.alarm.util.DeviceUtil;
import app.alarm.util.PermissionCheckHelper;

import app.city.CityRecord;
import app.city.CityXmlLoader;
import app.city.LoadSuspendedDialog;
import app.city.LocationServiceDialog;
import app.city.WorldClockAdapter;

import analytics.Analytics;

import app.location.LocaleUtils;
import app.location.LocationFetcher;

import weather.MapFragment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens to preference changes so clock-style and weather settings re-render the list. Listens to
 * list scrolling so refreshes only run once the list stops moving.
 */
public class WorldClockFragment extends BaseFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, AbsListView.OnScrollListener {

    private static final String TAG = DeviceUtil.logPrefix + "ClockFragment";

    private BigTitleListView listView;
    private WorldClockAdapter adapter;

    private PendingIntent pendingIntent;

    /**
     * Raw list of CityRecord items, null until onCreateView fills it. findZoneInfo casts each
     * element and indexes into it by city id.
     */
    private List cities = null;
    /**
     * Mirror of the map fragment's selection. The receiver overwrites it and currentCityKey from
     * topFragment before handling each broadcast, then may replace it after adapter reloads.
     */
    private CityObj currentCity;
    private String currentCityKey = "";
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private WorldClockReceiver receiver;
    /**
     * Makes showWarning run at most once per fragment instance. onResume and setUserVisibleHint
     * share this flag.
     */
    private boolean warned = false;
    /**
     * Created lazily by requestLocation and reused across calls, then stopped and cleared in
     * onDestroy. The refresh menu checks isLocating so it never starts a second locate while one
     * runs.
     */
    LocationFetcher locationHelper;
    MapFragment topFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        if (DeviceUtil.debug) Log.i(TAG, "onCreateView");
        View v = inflateLayout(inflater, parent);

        View mapLayout = v.findViewById(R.id.map_view_layout);

        listView = (BigTitleListView) v.findViewById(R.id.cities);
        final DeskClock deskClock = (DeskClock) getActivity();

        // Only in single-window portrait, the map layout leaves its inflated parent and becomes
        // the second child of the app bar layout. In landscape or multi-window it stays where the
        // layout put it.
        if (!deskClock.isInMultiWindowMode() && activity.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((ViewGroup) mapLayout.getParent()).removeView(mapLayout);
            ((ViewGroup) v.findViewById(R.id.app_bar_layout)).addView(mapLayout, 1);
        }

        if (!WeatherCache.isWeatherShown(activity)) {
            v.findViewById(R.id.accuweather_logo).setVisibility(View.GONE);
        }

        adapter = new WorldClockAdapter(deskClock);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        // Any touch on the list closes whichever row layout is open. Returning false leaves the
        // event to the list, so scrolling and clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adapter.closeOpenLayout(null, true);
                return false;
            }
        });
        adapter.setListView(listView);

        mapLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adapter.closeOpenLayout(null, true);
                return false;
            }
        });

        // Reloaded on every view creation; findZoneInfo relies on this list being set.
        cities = new CityXmlLoader(activity, R.raw.cities).loadCities();
        // Must run before receiver is replaced, because unregisterUpdates unregisters whatever the
        // field holds. Otherwise the old receiver would stay registered beside the new one.
        if (receiver != null) {
            unregisterUpdates();
        }
        receiver = new WorldClockReceiver();

        // Register a broadcast receiver for quarter hour updates, time changes,
        // etc.

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teltario.deskclock.ON_QUARTER_HOUR");
        filter.addAction("com.teltario.deskclock.ALARM_DONE");
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_SEARCH);
        filter.addAction("com.teltario.deskclock.worldclock.update");
        filter.addAction("com.teltario.deskclock.worldclock.edit.delete");
        filter.addAction("com.teltario.deskclock.worldclock.edit.reorder");
        filter.addAction("com.teltario.deskclock.worldclock.edit.add");
        filter.addAction(WeatherCache.ACTION_WEATHER_FAIL);
        filter.addAction(LocaleUtils.ACTION);
        // prefs comes from onCreate, which runs before onCreateView, so it is already set here.
        // Every registration in this method is undone when the view is recreated, or in onDestroy.
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // Makes onSharedPreferenceChanged fire. It is registered before showTopFragment writes its
        // preference, so that write also reaches the listener and matches no branch.
        prefs.registerOnSharedPreferenceChangeListener(this);
        // listen to date format
        activity.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.DATE_FORMAT),
                true, dateFormatObserver);

        // The map fragment gets currentCity and currentCityKey as they are now. On first creation
        // these are null and "".
        topFragment = showTopFragment();
        return v;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A clock-style change rebuilds the adapter's data. Weather unit or visibility changes
        // only re-bind the rows already loaded.
        if (key.equals("clock_style")) {
            adapter.reloadData();

        } else if (key.equals("weather_temperature_unit")
                || key.equals("show_weather")) {

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshView() {
        super.refreshView();
        Analytics.logScreen("WorldClock");
        // This is the tab's add action (DeskClock's add button): it opens the city picker; the CN
        // build uses the basic variant.
        startActivity(new Intent(getActivity(), DeviceUtil.isCnSku() ? BasicCitiesActivity.class : CitiesActivity.class));
    }

    @Override
    public void releaseView() {
        // Scrolls back to the top when the tab is released. The null check covers calls made
        // before the view exists.
        if (listView != null)
            listView.smoothScrollToPosition(0);
    }

    /**
     * Inflates the shared big-title frame, then the clock content with attachToRoot false, and
     * adds it into content_frame by hand so it sits inside the collapsing toolbar screen.
     */
    private View inflateLayout(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.big_title_base_layout, parent, false);
        final FrameLayout frameLayout = v.findViewById(R.id.content_frame);
        final View content = inflater.inflate(R.layout.clock_fragment, parent, false);
        frameLayout.addView(content);

        CollapsingToolbarLayout toolbarLayout = v.findViewById(R.id.collapsing_toolbar);
        toolbarLayout.setTitle(getResources().getString(R.string.worldclock));

        setupToolbar(v);
        return v;
    }

    private void setupToolbar(View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.worldclock));
        toolbar.inflateMenu(R.menu.frag_wolrdclock);
        // Visibility is decided once, when the menu is inflated. A later change in weather
        // availability does not show or hide the item.
        toolbar.getMenu().findItem(R.id.menu_item_refresh)
                .setVisible(WeatherCache.isWeatherAvailable());
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                final Activity activity = getActivity();
                switch (menuItem.getItemId()) {
                    case R.id.menu_item_refresh:
                        // While a locate is running, the tap only logs the event. With no network
                        // it shows LoadSuspendedDialog; the tag lookup prevents stacking a second
                        // copy. With network, it needs a granted location permission and the
                        // "location_key" preference to start a change-mode locate plus a weather
                        // refresh. Otherwise it shows LocationServiceDialog, again only once.
                        if (locationHelper == null || !locationHelper.isLocating()) {
                            if (!DeviceUtil.isNetworkConnected(WorldClockFragment.this.activity)) {
                                FragmentManager fm = getFragmentManager();
                                LoadSuspendedDialog dialog = (LoadSuspendedDialog) fm
                                        .findFragmentByTag("network_tag");
                                if (dialog == null) {
                                    LoadSuspendedDialog
                                            .newInstance()
                                            .show(
                                                    fm,
                                                    "network_tag");
                                }
                            } else {
                                if (new PermissionCheckHelper(activity, false)
                                        .isAnyLocationGranted()
                                        && PrefsUtil
                                        .getDefaultSharedPreferences(
                                                WorldClockFragment.this.activity)
                                        .getBoolean(
                                                "location_key",
                                                false)) {
                                    requestLocation(false, true);
                                    refreshWeather(activity);
                                } else {
                                    FragmentManager fm = getFragmentManager();
                                    LocationServiceDialog dialog = (LocationServiceDialog) fm
                                            .findFragmentByTag(LocationServiceDialog.LOCATION_TAG);
                                    if (dialog == null) {
                                        LocationServiceDialog
                                                .newInstance()
                                                .show(
                                                        fm,
                                                        LocationServiceDialog.LOCATION_TAG);

                                    }
                                }
                            }
                        }
                        Analytics.logEvent("[WorldClock] Refresh");
                        return true;
                    case R.id.menu_item_edit:
                        Intent editIntent = new Intent(WorldClockFragment.this.activity, DeskClockEditActivity.class);
                        startActivity(editIntent);
                        Analytics.logEvent("[WorldClock] Edit");
                        return true;
                    case R.id.menu_item_settings:
                        Intent settingsIntent = new Intent(WorldClockFragment.this.activity, SettingsActivity.class);
                        startActivity(settingsIntent);
                        Analytics.logEvent("Settings");
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Maps a CityObj to a CityRecord. Local and home entries are matched by a name taken from
     * their timezone ID. Other non-empty ids act as one-based indexes into cities. Anything else
     * gets a synthetic record positioned on the map.
     */
    public CityRecord findZoneInfo(CityObj c) {
        CityRecord item;
        String cityName;

        // Default map coordinates, used when no record's continent occurs in the timezone ID.
        String x = "901", y = "203";

        if (c.cityId.equals("CLocal") || c.cityId.equals("CHome")) {
            Pattern p = Pattern.compile(".*/");
            Matcher m = p.matcher(c.timezone);
            cityName = c.timezone;
            if (cityName.equals("Asia/Shanghai")) {
                cityName = "Beijing";
            } else if (cityName.equals("Asia/Almaty")) {
                cityName = "Astana";
            } else if (m.find()) {
                cityName = cityName.substring(m.end())
                        .replace("_", " ");
            }
            for (Object cityObj : cities) {
                item = (CityRecord) cityObj;

                // Every record whose continent string occurs in the timezone ID overwrites x and
                // y, the matching record included. So the fallback position comes from the last
                // such record scanned.
                if (c.timezone.contains(item.getContinent())) {
                    x = item.getMapX();
                    y = item.getMapY();
                }

                if (item.getCity().equals(cityName)) {
                    return item;
                }
            }
        } else if (c.cityId.length() > 0) {
            // The text after the first character is parsed as a one-based index, e.g. "C12" reads
            // cities.get(11). A non-numeric suffix throws NumberFormatException, and an
            // out-of-range number throws IndexOutOfBoundsException.
            return (CityRecord) cities.get(Integer.valueOf(c.cityId.substring(1)) - 1);
        }

        // Nothing matched, so a nameless record is built from c.enName and placed at the map position
        // found above.
        item = new CityRecord("", c.enName);

        // Reached when local/home found no name match, and also when cityId is empty.
        item.setMapX(x);
        item.setMapY(y);
        return item;
    }

    private class WorldClockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            // Takes the map's current selection before handling, so every branch below starts from
            // what the map shows.
            if (topFragment != null) {
                currentCity = topFragment.getSelectedCity();
                currentCityKey = topFragment.getSelectedKey();
            }

            // Computed before the adapter check, so the update alarm is rescheduled at the end
            // even when the list has no cities.
            var timeChanged = Intent.ACTION_TIME_CHANGED
                    .equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED
                    .equals(action)
                    || Intent.ACTION_LOCALE_CHANGED
                    .equals(action);

            // With no adapter or an empty city array, neither the list nor the map is touched.
            if (adapter == null || adapter.getCities().length <= 0) {
                // ignore
            } else {
                if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                    adapter.notifyDataSetChanged();
                }
                // After a timezone reload, the local city sits at index 0. The home city sits at
                // index 1 when home is enabled; otherwise the "CHome" key falls back to index 0.
                if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                        || ("com.teltario.deskclock.worldclock.update"
                                .equals(action) && intent.getBooleanExtra(
                                "clock_timezone_change", false))) {
                    adapter.reloadData();
                    if (currentCityKey.equals("CLocal")) {
                        currentCity = (CityObj) adapter.getCities()[0];
                    } else if (currentCityKey.equals("CHome")) {
                        if (adapter.isHomeEnabled()) {
                            currentCity = (CityObj) adapter.getCities()[1];
                        } else {
                            currentCity = (CityObj) adapter.getCities()[0];
                        }
                    }
                } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                    // Clears the cached locale, then re-resolves the city from the two saved
                    // coordinate strings. When DeviceUtil.isCn() is true it goes through
                    // LocaleUtils, otherwise through the weather source's GPS lookup. Non-numeric
                    // strings make parseDouble throw.
                    String localeCoo[];
                    PrefsUtil.clearLocaleCache();
                    if ((localeCoo = LocaleUtils.getCoordinates(activity)) != null
                            && localeCoo.length == 2) {
                        if (DeviceUtil.isCn()) {
                            LocaleUtils.updateCityFromLocation(
                                    activity,
                                    Double.parseDouble(localeCoo[0]),
                                    Double.parseDouble(localeCoo[1]));
                        } else {
                            WeatherCache.getWeatherSource(
                                            activity)
                                    .getCityByGps(activity,
                                            localeCoo[0], localeCoo[1]);
                        }
                    }
                } else if ("com.teltario.deskclock.worldclock.edit.delete"
                        .equals(action)) {
                    adapter.reloadData();
                    // Drops the stored weather for the deleted id. If that id was the selected
                    // key, the selection falls back to the first list entry.
                    String cityNo = intent
                            .getStringExtra(DeskClockEditActivity.EXTRA_CITY_ID);
                    WeatherCache.deleteWeatherInfo(context, cityNo);
                    if (cityNo.equals(currentCityKey)) {
                        currentCity = (CityObj) adapter.getCities()[0];
                    }
                } else if ("com.teltario.deskclock.worldclock.edit.reorder"
                        .equals(action)) {
                    adapter.reloadData();
                } else if ("com.teltario.deskclock.worldclock.edit.add"
                        .equals(action)) {
                    adapter.reloadData();
                }

                // A separate if, not part of the chain above, so a quarter-hour tick always
                // triggers its own reload.
                if ("com.teltario.deskclock.ON_QUARTER_HOUR".equals(action)) {
                    adapter.reloadData();
                }

                if (WeatherCache.ACTION_WEATHER_FAIL
                        .equals(action)) {
                    // Only the row whose id matches the CITYNO extra is refreshed.
                    String cityNo = intent.getStringExtra("CITYNO");
                    adapter.refreshWeatherItemById(activity, cityNo);
                }

                if (LocaleUtils.ACTION.equals(action)) {
                    boolean updateSuccess = intent.getBooleanExtra(
                            LocaleUtils.EXTRA_FLAG, false);
                    // The location result is saved as 1 for success and 0 for failure. The local
                    // city is then reloaded, and the selection becomes the saved city whatever the
                    // current key was.
                    int result = updateSuccess ? 1 : 0;
                    LocaleUtils.saveLocationFlag(activity, result);
                    adapter.updateLocalCity(getActivity());
                    currentCity = LocaleUtils.getSavedCity(activity);
                }

                // Runs for every action, even those with no branch here such as ACTION_SEARCH. In
                // that case the map is re-sent the snapshot it already had.
                if (topFragment != null) {
                    topFragment.onCitySelected(currentCity);
                }

            }

            if (timeChanged) {
                // Replaces the update alarm and keeps the new PendingIntent, so onPause cancels
                // the current one and not a stale one.
                pendingIntent = PrefsUtil
                        .refreshUpdateAlarm(activity, pendingIntent);
            }
        }
    }

    /**
     * new Handler() binds to the looper of the thread constructing the fragment, so onChange runs
     * there. It is registered with notifyForDescendants true.
     */
    private ContentObserver dateFormatObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            adapter.refreshDateFormat();
            adapter.notifyDataSetChanged();
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DeviceUtil.debug) Log.i(TAG, "onDestroy");
        // Removes the three registrations from onCreateView, then stops any locate in progress.
        unregisterUpdates();
        if (locationHelper != null) {
            locationHelper.stop();
            locationHelper = null;
        }
    }

    /** Undoes the receiver, preference and date-format registrations that onCreateView makes. */
    private void unregisterUpdates() {
        // Must receive the same receiver instance that was registered, which is why onCreateView
        // calls this before creating a new one.
        activity.unregisterReceiver(receiver);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        activity.getContentResolver().unregisterContentObserver(
                dateFormatObserver);
    }

    public WorldClockAdapter getAdapter() {
        return adapter;
    }

    /**
     * With permission missing it always returns. With permission granted it returns only for an
     * init call when a flag is saved (not -1) and the saved locale equals the current tag. Because
     * && binds tighter than ||, a non-init call with permission always proceeds; for example
     * init=true, flag=1, same locale returns, but init=false locates.
     */
    public void requestLocation(
            boolean init, boolean changeMode) {
        if (activity == null)
            return;
        int flag = LocaleUtils.getSavedFlag(activity);
        if (!LocaleUtils.isLocationPermissionGranted(activity)
                || flag != -1
                && (init && LocaleUtils.getSavedLocale(activity)
                .equals(LocaleUtils.getLocaleTag()))) {
            Log.d(TAG, "getLocationCity, return. flag: "
                    + flag);
            return;
        }
        if (locationHelper == null) {
            locationHelper = new LocationFetcher(
                    activity);
        }
        locationHelper.startLocating(changeMode);
        if (DeviceUtil.debug)
            Log.d(TAG, "getLocationCity, init = " + init + ", flag = "
                    + flag);
    }

    /**
     * Does nothing unless the location preference is on. A new fix is requested when none was
     * ever stored, or when the last one is more than one hour old; for example, 3,600,001 ms is
     * enough.
     */
    public void refreshLocationIfStale() {
        SharedPreferences sp = PrefsUtil
                .getSharedPreferences(activity,
                        "com.teltario.deskclock.location_city",
                        Context.MODE_MULTI_PROCESS);
        // Reads from a separate multi-process preference file. The empty default means no fix time
        // was ever stored.
        String lastUpdateTime = sp.getString(
                "update_time", "");
        // Stored as text and parsed back below; both times are in milliseconds since the epoch.
        String now = String.valueOf(System.currentTimeMillis());
        if (prefs.getBoolean(
                "location_key", false)) {
            if (lastUpdateTime.isEmpty()) {
                requestLocation(false, false);
            } else {
                if (Long.parseLong(now)
                        - Long.parseLong(lastUpdateTime) > (DateUtils.HOUR_IN_MILLIS)) {
                    requestLocation(false, false);
                }
            }
        }
    }

    public void refreshWeather(Activity deskClock) {
        boolean showWeather = WeatherCache.isWeatherShown(activity);
        if (DeviceUtil.debug)
            Log.d(TAG, "refreshWeatherData, mAdapter = "
                    + adapter + ", showWeather = " + showWeather);
        // All four conditions must hold. The fragment's own activity field is used for the checks,
        // while the caller's activity is what the adapter loads weather with.
        if (activity != null && DeviceUtil.isNetworkConnected(activity) && adapter != null
                && showWeather) {
            adapter.loadVisibleWeather(activity, deskClock);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onCreateView, which registers the change listener on prefs and writes to
        // prefsEditor through showTopFragment.
        prefs = PrefsUtil.getDefaultSharedPreferences(activity);
        prefsEditor = prefs.edit();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode,
                                         Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // Hides the map and divider while in multi-window and shows them otherwise. onResume
        // applies the same rule, so the state also holds after returning to the tab.
        if (getView() != null) {
            View layoutMap = getView().findViewById(R.id.map_view_layout);
            if (layoutMap != null) {
                layoutMap.setVisibility(isInMultiWindowMode ? View.GONE : View.VISIBLE);
            }

            View divider = getView().findViewById(R.id.divider);
            if (divider != null) {
                divider.setVisibility(isInMultiWindowMode ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DeviceUtil.debug) Log.i(TAG, "onPause");
        // Pairs with onResume. The open row is closed, the adapter's time receiver is released,
        // and the alarm set on resume is cancelled using the stored PendingIntent.
        adapter.closeOpenLayout(null, true);
        adapter.unregisterTimeReceiver();
        PrefsUtil.cancelUpdateAlarm(activity, pendingIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DeviceUtil.debug) Log.i(TAG, "onResume");

        final DeskClock deskClock = (DeskClock) getActivity();

        if (adapter != null) {
            adapter.registerTimeReceiver();
            adapter.closeOpenLayout(null, false);
        }

        // Only when the tab is visible. Weather and staleness checks are posted to the list's
        // queue so they run after pending layout. requestLocation runs in init mode, so it is
        // skipped when a flag is saved and the locale is unchanged.
        if (getUserVisibleHint()) {
            if (!DeviceUtil.isCn()
                    && !warned) {
                deskClock.showWarning();
                warned = true;
            }
            listView.post(new Runnable() {
                @Override
                public void run() {
                    refreshWeather(deskClock);
                    refreshLocationIfStale();
                }
            });
            requestLocation(true, false);
        }
        // A fresh alarm is set on every resume, and its PendingIntent is kept for the receiver to
        // refresh and for onPause to cancel.
        pendingIntent = PrefsUtil.setUpdateAlarm(activity);
        final View v = getView();
        if (v != null) {
            final View layoutMap = v.findViewById(R.id.map_view_layout);
            if (layoutMap != null) {
                layoutMap.setVisibility(deskClock.isInMultiWindowMode() ? View.GONE : View.VISIBLE);
            }

            final View divider = v.findViewById(R.id.divider);
            if (divider != null) {
                divider.setVisibility(deskClock.isInMultiWindowMode() ? View.GONE : View.VISIBLE);
            }

        }
        if (deskClock != null && getUserVisibleHint()) {
            deskClock.refreshTabState();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Refreshes run only on the transition to idle, not on each scroll frame.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Refresh while user is not scrolling
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            refreshWeather(getActivity());
            refreshLocationIfStale();
        }
    }

    /**
     * Does not notify the map. The receiver replaces these values from topFragment before handling
     * its next broadcast, and showTopFragment passes them along when the view is rebuilt.
     */
    public void setCurrentCity(CityObj city, String key) {
        currentCity = city;
        currentCityKey = key;
    }

    /**
     * May run before the view exists, hence the null checks on listView and adapter. The visible
     * branch does the same work as onResume's visible branch, and the open row is closed on both
     * show and hide.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (DeviceUtil.debug) Log.i(TAG, "setUserVisibleHint " + isVisibleToUser);
        if (isVisibleToUser) {
            DeviceUtil.setEllipsizeForItems(true, listView, R.id.city_name);
            final DeskClock deskClock = (DeskClock) getActivity();

            if (deskClock != null) {
                if (!DeviceUtil.isCn()
                        && !warned) {
                    deskClock.showWarning();
                    warned = true;
                }
                deskClock.refreshTabState();
            }

            if (listView != null) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshWeather(deskClock);
                        refreshLocationIfStale();
                    }
                });
            }
            requestLocation(true, false);
        }
        if (adapter != null) {
            adapter.closeOpenLayout(null, false);
        }
    }

    /**
     * Replaces whatever occupies top_frag_container with a new map fragment.
     * commitAllowingStateLoss lets this run after state has been saved without throwing. The
     * top-view choice is then written with a synchronous commit.
     */
    private MapFragment showTopFragment() {
        MapFragment f = new MapFragment();
        f.attach(this, currentCity, currentCityKey);
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.replace(R.id.top_frag_container, f);
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        trans.commitAllowingStateLoss();
        prefsEditor.putInt(WeatherCache.topViewKey, WeatherCache.topViewMap).commit();
        return f;
    }

}
