/*
 * Adds a world-clock city, either from preset buttons or from the device location. A city button's
 * tag names a city in the saved list. That city is written into the saved city map, two broadcasts
 * go out and the activity closes. The location button goes through a consent dialog whose answer
 * is kept in default preferences. It then checks the location setting, the network and the
 * permission before starting a LocationFetcher. Permission results with request code 200 go to the
 * helper built in onCreate, whose callbacks here only log.
 */
package com.teltario.deskclock.worldclock;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.alarm.util.CtaDialogHelper;
import app.alarm.util.DeviceUtil;
import app.alarm.util.PermissionCheckHelper;
import app.city.CityPrefs;
import app.city.LoadSuspendedDialog;

import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;

import base.BaseActivity;

import app.location.LocationFetcher;
import app.location.LocaleUtils;

import java.util.HashMap;

public class BasicCitiesActivity extends BaseActivity implements PermissionCheckHelper.PermissionCallback {
    private AlertDialog ctaDialog;
    /**
     * Created on first use and stopped in onDestroy.
     */
    LocationFetcher locationFetcher;
    /**
     * Built in onCreate; updateLocation sends permission requests through it.
     */
    private PermissionCheckHelper permissionHelper = null;

    private static final String TAG = DeviceUtil.logPrefix + "BasicCitiesActivity";

    @Override
    public void onPermissionGranted() {
        Log.i(TAG, "location permission dialog: [GRANTED]");
    }

    @Override
    public void onPermissionDenied() {
        Log.i(TAG, "location permission dialog: [DENIED]");
    }

    @Override
    public void onShowSettingsPrompt() {
        Log.i(TAG, "location permission dialog: [NEVERASKAGAIN]");
    }

    @Override
    public void onRefreshRequested() {
        Log.i(TAG, "location permission dialog: [CANCEL]");
    }

    private void dismissCtaDialog() {
        if (ctaDialog != null && ctaDialog.isShowing()) {
            ctaDialog.dismiss();
        }
    }

    private void requestCurrentLocation() {
        // Without permission no fetch starts.
        if (!LocaleUtils.isLocationPermissionGranted(context)) {
            if (DeviceUtil.debug) {
                Log.d(TAG, "getLocationCity, no location permission or get my location is off, return");
            }
            return;
        }
        if (locationFetcher == null) {
            locationFetcher = new LocationFetcher(context);
        }
        locationFetcher.startLocating(true);
    }

    /**
     * Scans the saved list for the first exact, case-sensitive name match and returns null when
     * the list is missing or nothing matches.
     */
    private CityObj findCityByName(String name) {
        CityObj[] cities = PrefsUtil.loadCityList(this);
        if (cities != null) {
            for (CityObj city : cities) {
                if (city.cityName.equals(name)) {
                    return city;
                }
            }
        }
        return null;
    }

    private boolean isCtaAgreed() {
        // Only the stored value 1 counts as agreed; a missing key reads as 0.
        return PrefsUtil.getDefaultSharedPreferences(context).getInt("cta_location_dialog_show1", 0) == 1;
    }

    private void onCtaAgreed(SharedPreferences.Editor editor, DialogInterface dialog, int which) {
        Log.d(TAG, "cta location dialog: [AGREE]");

        // Storing the flag before updateLocation means the next location tap skips the dialog.
        editor.putInt("cta_location_dialog_show1", 1).apply();
        editor.putBoolean("location_key", true).apply();
        updateLocation();
        dialog.dismiss();
    }
    private static void onCtaDenied(DialogInterface dialog, int which) {
        Log.d(TAG, "cta location dialog: [DENY]");
        dialog.dismiss();
    }

    private void showCtaDialog() {
        final SharedPreferences.Editor editor = PrefsUtil.getDefaultSharedPreferences(context).edit();
        // After an earlier agreement the dialog is skipped and the flow goes straight to the
        // location checks.
        if (isCtaAgreed()) {
            if (DeviceUtil.debug) {
                Log.d(TAG, "showCTALocationDialog, already agree");
            }
            updateLocation();
            return;
        }

        // Closes any dialog still showing so taps never stack two.
        dismissCtaDialog();

        // Not cancelable, so the user must choose agree or disagree.
        ctaDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.cta_network_location_title)
                .setMessage(CtaDialogHelper.buildPrivacyText(context, context.getString(R.string.cta_network_location_msg)))
                .setCancelable(false)
                .setPositiveButton(R.string.cta_btn_next,
                        (dialog, which) -> onCtaAgreed(editor, dialog, which))
                .setNegativeButton(R.string.cta_btn_disagree,
                            (dialog, which) -> onCtaDenied(dialog, which))
                .create();
        ctaDialog.show();
        // 啟用 Dialog 中 Message 的超連結
        TextView tv = ctaDialog.findViewById(android.R.id.message);
        if (tv != null) {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void updateLocation() {
        // When showLocationTipIfDisabled returns true, nothing else happens here.
        if (!LocaleUtils.showLocationTipIfDisabled(this)) {
            if (!DeviceUtil.isNetworkConnected(context)) {
                Log.d(TAG, "updateLocation, no network");
                FragmentManager fm = this.getFragmentManager();
                // Looks up the tag first so repeated taps do not add a second network dialog.
                LoadSuspendedDialog fragment = (LoadSuspendedDialog) fm.findFragmentByTag("network_tag");
                if (fragment == null) {
                    LoadSuspendedDialog.newInstance().show(fm, "network_tag");
                }
                return;
            } else {
                // A separate helper instance does the check, while the request goes through the
                // one built in onCreate.
                PermissionCheckHelper permissionCheckHelper = new PermissionCheckHelper(this, false);
                if (!permissionCheckHelper.isAnyLocationGranted()) {
                    Log.d(TAG, "updateLocation, no location permission");
                    permissionHelper.requestLocationPermission(this, false);
                } else {
                    Log.d(TAG, "updateLocation, update location");
                    requestCurrentLocation();
                    // Closes the activity as soon as startLocating returns.
                    finish();
                }
            }
        }

    }

    /**
     * add the chosen city to the saved world city list
     */
    public void cityBtnClick(View v) {
        // The button tag must be the city name string.
        String name = (String) v.getTag();
        CityObj city = findCityByName(name);
        Log.i(TAG, "cityBtnClick: " + name);
        if (city != null) {
            HashMap<String, CityObj> cityMap = CityPrefs.readCities(PrefsUtil.getDefaultSharedPreferences(this));
            // The map is keyed by cityId, so adding a city already present replaces that entry.
            cityMap.put(city.cityId, city);
            CityPrefs.writeCities(PrefsUtil.getDefaultSharedPreferences(this), cityMap);
            // Both broadcasts are sent only when a city was added; the activity closes either way.
            sendBroadcast( new Intent("com.teltario.deskclock.worldclock.edit.add"));
            sendBroadcast(new Intent("com.teltario.deskclock.widget.city_updated"));
        }

        finish();
    }

    /**
     * use location service to add the current city
     */
    public void locationBtnClick(View v) {
        showCtaDialog();
    }

    /**
     * init view layout and start to use Toolbar
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The page layout goes into the base layout's content_frame, and the title is set on both
        // the collapsing toolbar and the toolbar.
        setContentView(R.layout.big_title_base_layout);
        CollapsingToolbarLayout collapsingToolbar =
                findViewById(R.id.collapsing_toolbar);
        getLayoutInflater().inflate(R.layout.basic_cities_activity,
                (ViewGroup) findViewById(R.id.content_frame));
        collapsingToolbar.setTitle(this.getResources().getString(R.string.actionbar_add_city));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(this.getResources().getString(R.string.actionbar_add_city));
        setSupportActionBar(toolbar);

        permissionHelper = new PermissionCheckHelper(this);
    }

    /**
     * add menu resource
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.basic_cities_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running fetch when the activity goes away.
        if (locationFetcher != null) {
            locationFetcher.stop();
            locationFetcher = null;
        }
    }

    /**
     * Invoked whenever an action in the ActionBar is pressed
     *
     * @param item The menu item that was pressed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.go_to_search) {
            // Search opens CitiesActivity without closing this one; home closes it.
            Intent intent = new Intent(this, CitiesActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult, requestCode = " + requestCode);
        // Only request code 200 reaches the helper; other codes just log.
        if(requestCode == 200) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
