/*
 * Shows a grid of world clocks beside a world map and keeps the two in step. Each selection or
 * list change becomes map coordinates through a city list parsed from a raw resource. A tapped
 * clock comes back through onCountrySelected, which stores the chosen city and moves the map
 * marker. Any change to the adapter's data re-plots a dot for each listed city. A broadcast
 * receiver reloads the adapter and reselects the city on time, timezone, locale, quarter-hour and
 * edit broadcasts, and everything registered in onCreateView is removed in onDestroyView.
 */
package com.teltario.deskclock;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.teltario.deskclock.util.AsusUtil;
import com.teltario.deskclock.util.NewIconHelper;
import com.teltario.deskclock.worldclock.AsusMapView;
import com.teltario.deskclock.worldclock.AsusSaxFeedParser;
import com.teltario.deskclock.worldclock.City;
import com.teltario.deskclock.worldclock.CityObj;
import com.teltario.deskclock.worldclock.OnCountrySelectedListener;
import com.teltario.deskclock.worldclock.WorldClockAdapter;
import com.teltario.updatesdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClockFragment extends DeskClockFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, OnCountrySelectedListener {

    private SharedPreferences mPrefs;
    private WorldClockAdapter mAdapter;
    private SharedPreferences.Editor mEditor;
    /**
     * Pending intent for the quarter-hour refresh alarm, kept so that onPause can cancel it and a
     * time change can reschedule it.
     */
    private PendingIntent mQuarterlyIntent;
    private GridView mGridView;
    private mBrodcastReceiver mIntentReceiver;
    /**
     * City currently shown on the map. It is set only once the adapter has at least one city, and
     * for the CLocal and CHome entries it is re-pointed to the adapter's own object.
     */
    private CityObj mCityObj;
    private View mClockFrame;
    private View mRootView;
    private Context mContext;
    private ImageButton menuButton;
    private AsusMapView mAsusMapView = null;
    /**
     * Map city list parsed in onCreateView; findCity searches it by name or indexes it by the
     * number in a city id.
     */
    private List<City> mCityListMapView = null;
    boolean mFirstTimeAdapterLoad = true;

    /**
     * Runs on every notifyDataSetChanged of the adapter and re-plots all listed cities on the map.
     */
    DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            Object[] objlist = mAdapter.getmCitiesList();
            ClockFragment.this.onSetAllCountries(objlist);
        }
    };

    /**
     * Id of the selected city, compared against CLocal, CHome and deleted ids; it stays empty
     * until the first selection.
     */
    private String mSelectedCityId = "";
    ImageView mNewIcon;

    private class mBrodcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final boolean timezoneChanged;
            // Time, timezone and locale changes all refresh the alarm display and reschedule the
            // quarter-hour alarm further down.
            timezoneChanged = action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)
                    || action.equals(Intent.ACTION_LOCALE_CHANGED);

            // The branches below index into the city list, so they run only when the list holds at
            // least one city.
            if (mAdapter != null && mAdapter.getmCitiesList().length > 0) {
                if (action.equals(Intent.ACTION_TIME_CHANGED)) {
                    // A redraw is enough here; the notify also fires mDataSetObserver, which
                    // re-plots the map.
                    mAdapter.notifyDataSetChanged();
                }
                if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)
                        || (action
                                .equals("com.teltario.deskclock.worldclock.update") && intent
                                .getBooleanExtra(
                                        "clock_timezone_change", false))) {
                    mAdapter.reloadData(context);
                    // A reload creates new local and home entries, so the selection is re-pointed.
                    // Home sits at index 1 when the adapter needs a home city, and index 0 is used
                    // otherwise.
                    if (mSelectedCityId.equals("CLocal")) {
                        mCityObj = (CityObj) mAdapter.getmCitiesList()[0];
                    } else if (mSelectedCityId.equals("CHome")) {
                        if (mAdapter.needHomeCity()) {
                            mCityObj = (CityObj) mAdapter.getmCitiesList()[1];
                        } else {
                            mCityObj = (CityObj) mAdapter.getmCitiesList()[0];
                        }
                    }
                } else if (action.equals("com.teltario.deskclock.worldclock.edit.delete")) {
                    mAdapter.reloadData(context);
                    String[] deleteCityIds = intent
                            .getStringArrayExtra(DeskClockEditActivity.DELETE_CITY_IDS);
                    for (String cityId : deleteCityIds) {
                        // If the selected city was among the deleted ids, the selection falls back
                        // to the first entry.
                        if (cityId.equals(mSelectedCityId)) {
                            mCityObj = (CityObj) mAdapter.getmCitiesList()[0];
                            break;
                        }
                    }
                } else if (action.equals("com.teltario.deskclock.worldclock.edit.add")) {
                    mAdapter.reloadData(context);
                }
                if (action.equals("com.teltario.deskclock.ON_QUARTER_HOUR")) {
                    mAdapter.reloadData(context);
                }
                // Re-applies the selection, which may have been replaced above, so the map marker
                // and name follow the reloaded list.
                ClockFragment.this.onCountrySelected(mCityObj);
            }
            if (timezoneChanged
                    || action.equals("com.teltario.deskclock.ALARM_DONE")
                    || action.equals("com.teltario.deskclock.ALARM_SNOOZE_CANCELLED")) {
                Utils.refreshAlarm(ClockFragment.this.getActivity(), mClockFrame);
            }

            if (timezoneChanged) {
                // Reschedule the quarterly update after a time, timezone or locale change
                mQuarterlyIntent = Utils.refreshAlarmOnQuarterHour(ClockFragment.this
                        .getActivity(), mQuarterlyIntent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        // Registration order matters: the adapter must exist before the receiver, preference
        // listener and observers that use it. Everything registered here is unregistered in
        // onDestroyView.
        mRootView = inflater.inflate(R.layout.clock_fragment, container, false);
        // The menu button may be absent from the layout. When it exists, the add-city view is
        // expected too, and both share one hover listener.
        menuButton = (ImageButton) mRootView.findViewById(R.id.menu_button);
        if(menuButton != null) {
            AirView.AirViewHoverListener mAirViewHoverListener = new AirView.AirViewHoverListener(getActivity());
            menuButton.setOnHoverListener(mAirViewHoverListener);
            ImageView addCityImageView = (ImageView) mRootView.findViewById(R.id.bt_add_city);
            addCityImageView.setOnHoverListener(mAirViewHoverListener);
        }

        mNewIcon = (ImageView) mRootView.findViewById(R.id.icon_new);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity()
                .getApplicationContext());
        mEditor = mPrefs.edit();
        mAdapter = new WorldClockAdapter(getActivity().getApplicationContext());

        mAdapter.setCountrySelectedListener(this);

        mGridView = (GridView) mRootView.findViewById(R.id.cities);
        mGridView.setAdapter(mAdapter);
        // Reads mPrefs, so the preferences must be fetched before the grid is configured.
        adjustGridViewLayout();

        mAsusMapView = (AsusMapView) mRootView.findViewById(R.id.world_map);
        // parse the cities data used by the map

        AsusSaxFeedParser asfParser = new AsusSaxFeedParser(getActivity()
                .getApplicationContext(), R.raw.cities);
        // Must be parsed before onCountrySelected below, because findCity reads this list.
        mCityListMapView = asfParser.parse();
        if (mAdapter.getmCitiesList().length > 0) {
            // A restored fragment rebuilds the selection from the keys written in
            // onSaveInstanceState. onCountrySelected then swaps it for the adapter's entry if its
            // id is CLocal or CHome.
            if (icicle != null) {
                mCityObj = new CityObj(icicle.getString("selectCityName"),
                        icicle.getString("selectCityTZ"), icicle.getString("selectCityId"));
            } else {
                mCityObj = (CityObj) mAdapter.getmCitiesList()[0];
            }
            onCountrySelected(mCityObj);
        }

        mIntentReceiver = new mBrodcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teltario.deskclock.ON_QUARTER_HOUR");
        filter.addAction("com.teltario.deskclock.ALARM_DONE");
        filter.addAction("com.teltario.deskclock.ALARM_SNOOZE_CANCELLED");
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction("android.intent.action.SEARCH");
        filter.addAction("com.teltario.deskclock.worldclock.update");
        filter.addAction("com.teltario.deskclock.worldclock.edit.delete");
        filter.addAction("com.teltario.deskclock.worldclock.edit.add");

        getActivity().registerReceiver(mIntentReceiver, filter);

        mPrefs.registerOnSharedPreferenceChangeListener(this);

        mAdapter.registerDataSetObserver(mDataSetObserver);

        // Fires mDataSetObserver once, now that it is registered, so the map shows every city when
        // the page is first displayed.
        mAdapter.notifyDataSetChanged();

        mContext = getActivity().getApplicationContext();
        // Watches the system date-format setting and its descendant URIs on the application
        // context; onDestroyView uses the same context to unregister.
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.DATE_FORMAT), true, mDateFormatObserver);

        return mRootView;
    }

    private void adjustGridViewLayout() {
        // Digital style shows one full-width column. Any other value lays out a fixed-width grid
        // whose column count comes from resources. The default style resource applies while the
        // preference is unset.
        String clockStyle = mPrefs.getString("clock_style", getResources()
                .getString(R.string.default_clock_style));
        if (clockStyle.equals("digital")) {
            mGridView.setNumColumns(1);
            mGridView.setColumnWidth(GridView.AUTO_FIT);
            mGridView.setPadding(
                    (int) getResources().getDimension(R.dimen.worldclock_item_margin_side_digital),
                    0, 0, 0);
            mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            mGridView.setVerticalSpacing((int) getResources().getDimension(
                    R.dimen.worldclock_item_space_digital));
        } else {
            mGridView.setNumColumns(getResources().getInteger(R.integer.numColumns));
            mGridView.setColumnWidth((int) getResources().getDimension(
                    R.dimen.worldclock_grid_columnWidth));
            mGridView.setPadding(
                    (int) getResources().getDimension(R.dimen.worldclock_item_margin_side_analog),
                    0, 0, 0);
            mGridView.setStretchMode(GridView.NO_STRETCH);
            mGridView.setVerticalSpacing((int) getResources().getDimension(
                    R.dimen.worldclock_item_vertical));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateView.
        outState.putString("selectCityName", mCityObj.mCityName);
        outState.putString("selectCityTZ", mCityObj.mTimeZone);
        outState.putString("selectCityId", mCityObj.mCityId);
    }

    @Override
    public void onResume() {
        super.onResume();
        NewIconHelper.getInstance(getActivity()).IsShowNewIconOnSetting(mNewIcon);
        // Re-applies the selection on every resume, then starts the quarter-hour alarm that
        // onPause cancels with the same intent.
        onCountrySelected(mCityObj);
        // Setup the quartery update
        mQuarterlyIntent = Utils.startAlarmOnQuarterHour(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.cancelAlarmOnQuarterHour(getActivity(), mQuarterlyIntent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Each removal pairs with a registration in onCreateView. Skipping one would leave the
        // receiver or a listener holding this fragment after its view is gone.
        getActivity().unregisterReceiver(mIntentReceiver);

        mPrefs.unregisterOnSharedPreferenceChangeListener(this);

        mAdapter.unregisterDataSetObserver(mDataSetObserver);

        mContext.getContentResolver().unregisterContentObserver(mDateFormatObserver);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the clock style affects this screen: the adapter reloads its rows for the new style
        // and the grid is laid out again. Other keys are ignored.
        if (key.equals("clock_style")) {
            mAdapter.reloadData(getActivity());
            adjustGridViewLayout();
        }
    }

    private City findCity(CityObj cityObj) {
        if (cityObj.mCityId.equals("CLocal") || cityObj.mCityId.equals("CHome")) {
            String timeZone = cityObj.mTimeZone;
            if (timeZone.equals("Asia/Shanghai")) {
                timeZone = "Beijing";
            } else if (timeZone.equals("Asia/Almaty")) {
                timeZone = "Astana";
            } else {
                Pattern p = Pattern.compile(".*/");
                Matcher m = p.matcher(cityObj.mTimeZone);
                if (m.find()) {
                    timeZone = timeZone.substring(m.end()).replace("_", " ");
                }
            }
            for (City city : mCityListMapView) {
                if (city.getCityName().equals(timeZone)) {
                    return city;
                }
            }
        } else if (cityObj.mCityId.length() > 0) {
            // Other ids are a one-character prefix plus a 1-based map index, so C12 gives index
            // 11. An empty id falls through and returns null.
            int index = Integer.valueOf(cityObj.mCityId.substring(1)) - 1;
            return mCityListMapView.get(index);
        }
        return null;
    }

    @Override
    public void onCountrySelected(CityObj cityObj) {
        if (cityObj != null) {
            mSelectedCityId = cityObj.mCityId;
            if (mAdapter != null && mAdapter.getmCitiesList().length > 0) {
                // For CLocal and CHome the passed object is replaced by the adapter's current
                // entry, so a copy restored from a Bundle is not kept. Home is index 1 when the
                // adapter needs a home city.
                if (mSelectedCityId.equals("CLocal")) {
                    mCityObj = (CityObj) mAdapter.getmCitiesList()[0];
                } else if (mSelectedCityId.equals("CHome")) {
                    if (mAdapter.needHomeCity()) {
                        mCityObj = (CityObj) mAdapter.getmCitiesList()[1];
                    } else {
                        mCityObj = (CityObj) mAdapter.getmCitiesList()[0];
                    }
                } else {
                    // Other cities get their display name resolved against the adapter's database
                    // entry with the same id.
                    cityObj.mCityName = Utils.getCityName(cityObj,
                            (CityObj) mAdapter.getmCitiesDb().get(mSelectedCityId));
                    mCityObj = cityObj;
                }
                // The map shows the timezone and name of the passed object.
                MyCountrySelected(cityObj);
            }
        }
    }

    private void MyCountrySelected(CityObj cityObj) {
        City city = findCity(cityObj);
        if (city != null) {
            try {
                // Map coordinates are stored as strings. A non-numeric value leaves the map
                // unchanged for this selection.
                if (mAsusMapView != null) {
                    mAsusMapView.setXY(Integer.parseInt(city.getX()),
                            Integer.parseInt(city.getY()));
                    mAsusMapView.setTimezoneAndCity(cityObj.mTimeZone,
                            cityObj.mCityName);
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    public void onSetAllCountries(Object[] objs) {
        // Builds one point for each listed city that has an id, a map match and numeric
        // coordinates, and skips the rest. A null array leaves the map untouched, while an empty
        // array passes an empty list.
        ArrayList<Point> posList = new ArrayList<Point>();
        if (objs != null) {
            for (Object obj : objs) {
                if (((CityObj) obj).mCityId != null) {
                    City city = findCity(((CityObj) obj));
                    if (city != null) {
                        try {
                            posList.add(new Point(Integer.parseInt(city.getX()), Integer
                                    .parseInt(city.getY())));
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
            if (mAsusMapView != null) {
                mAsusMapView.setPosList(posList);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // if user in the page, then bring up the icon
        super.setUserVisibleHint(isVisibleToUser);
        // Marquee scrolling of city names is switched on only while this page is visible to the
        // user.
        AsusUtil.setMarquee(isVisibleToUser, mGridView, R.id.city_name);
        if (isVisibleToUser) {
            NewIconHelper.getInstance(getActivity()).IsShowNewIconOnSetting(mNewIcon);
        }
    }

    // Refresh the clocks when the system date format changes
    private ContentObserver mDateFormatObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The adapter picks up the new format first. The notify then redraws the rows and also
            // re-plots the map through mDataSetObserver.
            mAdapter.refreshDateFormat();
            mAdapter.notifyDataSetChanged();
        }
    };
}
