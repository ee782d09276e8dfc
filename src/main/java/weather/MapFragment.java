/*
 * Fragment that shows a world map and moves a dot to the city selected in a WorldClockFragment's
 * adapter. attach links the world-clock fragment, registers this fragment as the adapter's
 * city-click listener and seeds the selection; without it, worldClock stays null and setup does
 * nothing. onCreateView picks a city from saved state, the stored selection or the adapter's first
 * city, and registers an observer that redraws the map on adapter changes. onCitySelected resolves
 * the city, moves the dot using the zone record's map coordinates and reports the choice back to
 * the world-clock fragment; onDestroy unregisters the observer.
 */
package weather;

import android.app.Fragment;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.city.CityCallback;
import app.city.CityRecord;
import app.city.WorldClockAdapter;
import app.alarm.util.DeviceUtil;

import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;
import com.teltario.deskclock.WorldClockFragment;
import com.teltario.deskclock.worldclock.AsusMapView;
import com.teltario.deskclock.worldclock.CityObj;

import java.util.Calendar;
import java.util.TimeZone;

import app.location.LocaleUtils;

public class MapFragment extends Fragment implements CityCallback {
    private static final String TAG = DeviceUtil.logPrefix + "MapviewFragment";

    private CityObj selectedCity;
    private String selectedKey = "";
    /**
     * Prevents registering the same observer twice across repeated onCreateView calls, since
     * DataSetObservable throws on a duplicate registration.
     */
    private boolean observerRegistered;
    WorldClockFragment worldClock;
    private Resources resources;

    /**
     * Redraws the map whenever the world-clock adapter's data changes; setupMap also fires it once
     * through notifyDataSetChanged.
     */
    DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            WorldClockFragment worldClockFragment = worldClock;
            if (worldClockFragment != null && worldClockFragment.getAdapter() != null) {
                refreshMap(worldClock.getAdapter().getCities());
            }
        }
    };

    /**
     * The map moves only when the world-clock fragment has a zone record for the city and the map
     * view exists; a non-numeric coordinate is logged and the dot stays put.
     */
    private void showCity(CityObj citiObj) {
        CityRecord zoneInfo = worldClock.findZoneInfo(citiObj);
        if (zoneInfo != null) {
            try {
                if (getView() != null && getView().findViewById(R.id.world_map) != null) {
                    moveMapTo((AsusMapView) getView().findViewById(R.id.world_map), citiObj, zoneInfo);
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "MyCountrySelected error = " + e.getMessage());
            }
        }
    }

    /**
     * Parses the record's map X and Y strings as ints, so "120" and "45" put the dot at (120, 45),
     * then labels it with the city's zone and name; non-numeric text throws NumberFormatException,
     * which showCity catches.
     */
    private static void moveMapTo(AsusMapView mapView, CityObj citiObj, CityRecord zoneInfo) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(citiObj.timezone));
        int parseInt = Integer.parseInt(zoneInfo.getMapX());
        int parseInt2 = Integer.parseInt(zoneInfo.getMapY());
        mapView.setDotPosition(parseInt, parseInt2);
        mapView.setTimeZoneAndCountry(citiObj.timezone, citiObj.cityName);
    }

    /**
     * Reads the adapter's update time as epoch milliseconds into a Calendar; an empty value is
     * skipped, but non-numeric text throws NumberFormatException out to onResume.
     */
    private void restoreTime() {
        WorldClockFragment worldClockFragment = worldClock;
        if (worldClockFragment != null && worldClockFragment.getAdapter() != null) {
            String updateTime = worldClock.getAdapter().getUpdateTime();
            if (!TextUtils.isEmpty(updateTime)) {
                long parseLong = Long.parseLong(updateTime);
                Calendar utilsCalendar = Calendar.getInstance();
                utilsCalendar.setTimeInMillis(parseLong);
            }
        }
    }

    private void setupMap(View view, Bundle bundle) {
        FrameLayout mapFrameLayout = (FrameLayout) view.findViewById(R.id.worldclock_mapview);
        // When both DeviceUtil checks pass, the square_show_mapview resource decides whether the
        // map container shows; otherwise its visibility comes from the layout.
        if (DeviceUtil.isNearSquareScreen(getActivity()) && DeviceUtil.isPadfoneN7(resources)) {
            if (!resources.getBoolean(R.bool.square_show_mapview)) {
                mapFrameLayout.setVisibility(View.GONE);
            } else {
                mapFrameLayout.setVisibility(View.VISIBLE);
            }
        }
        WorldClockFragment worldClockFragment = worldClock;
        WorldClockAdapter adapter = null;
        if (worldClockFragment != null) {
            adapter = worldClockFragment.getAdapter();
        }
        // With no adapter, no city is selected and no observer is registered.
        if (adapter == null) {
            return;
        }
        if (adapter.getCities().length > 0) {
            CityObj citiObj;
            // Saved state takes priority, so a recreated fragment shows the city that
            // onSaveInstanceState stored under the same four keys.
            if (bundle != null && bundle.containsKey("selectCityId")) {
                citiObj = new CityObj(bundle.getString("selectCityName"), bundle.getString("selectCityTZ"), bundle.getString("selectCityId"), bundle.getString("selectCityNameEn"));
            } else {
                citiObj = selectedCity;
                if (citiObj == null) {
                    // When nothing was selected, the adapter's first city is the fallback.
                    citiObj = (CityObj) adapter.getCities()[0];
                }
            }
            onCitySelected(citiObj);
        }
        if (!observerRegistered) {
            adapter.registerDataSetObserver(dataObserver);
            observerRegistered = true;
        }
        // Fires the observer once so the map is invalidated right after setup.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCitySelected(CityObj citiObj) {
        WorldClockAdapter adapter;
        if (citiObj == null) {
            return;
        }
        // The key is stored even when there is no adapter, so getSelectedKey reflects the latest
        // request.
        selectedKey = citiObj.cityId;
        WorldClockFragment worldClockFragment = worldClock;
        if (worldClockFragment != null) {
            adapter = worldClockFragment.getAdapter();
        } else {
            adapter = null;
        }
        if (adapter != null && adapter.getCities().length > 0) {
            // Both "CLocal" and "CHome" select the adapter's first entry instead of the passed
            // object, yet the map still moves to the passed city and the key is kept.
            if (selectedKey.equals("CLocal")) {
                selectedCity = (CityObj) adapter.getCities()[0];
            } else if (selectedKey.equals("CHome")) {
                selectedCity = (CityObj) adapter.getCities()[0];
            } else {
                // For any other key, PrefsUtil derives the display name from the passed city and
                // the adapter's entry for that id, and the result is written into the passed
                // object.
                citiObj.cityName = PrefsUtil.getCityName(citiObj, (CityObj) adapter.getCityMap().get(selectedKey));
                selectedCity = citiObj;
            }
            showCity(citiObj);
            worldClock.setCurrentCity(selectedCity, selectedKey);
        }
    }

    public CityObj getSelectedCity() {
        return selectedCity;
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    /**
     * The cities argument is only checked for null; the map view redraws itself when invalidated.
     */
    public void refreshMap(Object[] cities) {
        if (cities != null && getView() != null && getView().findViewById(R.id.world_map) != null) {
            getView().findViewById(R.id.world_map).invalidate();
        }
    }

    /**
     * Only links and seeds state; the map follows on the next onCreateView or onResume.
     */
    public void attach(WorldClockFragment worldClockFragment, CityObj citiObj, String str) {
        worldClock = worldClockFragment;
        if (worldClockFragment != null && worldClockFragment.getAdapter() != null) {
            worldClock.getAdapter().setCityClickListener(this);
        }
        selectedCity = citiObj;
        selectedKey = str;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        resources = getContext().getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.worldclock_component_mapview, container, false);
        setupMap(inflate, savedInstanceState);
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WorldClockFragment worldClockFragment = worldClock;
        if (worldClockFragment != null && worldClockFragment.getAdapter() != null) {
            // Clearing the flag lets a later setupMap register the observer again.
            if (observerRegistered) {
                worldClock.getAdapter().unregisterDataSetObserver(dataObserver);
                observerRegistered = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the current selection each time the fragment resumes; a null selection is
        // ignored.
        onCitySelected(selectedCity);
        if (LocaleUtils.usesStoredTime(getContext().getApplicationContext())) {
            restoreTime();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a selection nothing is saved, so setupMap falls back to the field or the first
        // city.
        if (selectedCity != null) {
            outState.putString("selectCityName", selectedCity.cityName);
            outState.putString("selectCityTZ", selectedCity.timezone);
            outState.putString("selectCityId", selectedCity.cityId);
            outState.putString("selectCityNameEn", selectedCity.enName);
        }
    }
}
