/*
 * An activity for picking an alarm ringtone from two tabs, vendor and external, with a search view
 * that filters both lists by title. The starting selection comes from the "RING" extra or from
 * saved state, and confirming returns RingFragment.newUri as a "RINGURI" string with
 * RESULT_OK. The activity owns both list cursors: it replaces them on each query change and closes
 * them on destroy. It asks for READ_EXTERNAL_STORAGE at creation and reloads the external list
 * once that is granted.
 */
package com.teltario.deskclock.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.teltario.deskclock.R;

import app.alarm.util.ActivityStyler;
import app.alarm.util.RingtoneUtils;

public class ClockRingtonePicker extends Activity implements SearchView.OnQueryTextListener {

    /**
     * Static, so it is shared across instances and overwritten on every onCreate.
     */
    public static Uri selectedRingtoneUri;
    public static String vendorTabTitle, externalTabTitle;
    /**
     * These tags are how the query and permission handlers find the two list fragments through
     * findFragmentByTag.
     */
    public static String vendorFragmentTag = "vendor_ring";
    public static String externalFragmentTag = "external_ring";
    public SearchView searchView;
    /**
     * Each cursor is closed before it is replaced and again in onDestroy, so at most one of each
     * stays open.
     */
    Cursor vendorCursor;
    Cursor externalCursor;
    TabHost tabHost;
    /**
     * Saved under "CURRENTTAB" only when non-null, and restored through setCurrentTabByTag.
     */
    String currentTabTag;

    /**
     * request code for the runtime permission request
     */
    private final int permissionRequestCode = 101;

    @SuppressWarnings("deprecation")
    final void updateTabColors() {
        // Without the custom tab style the tabs keep their default colors.
        if (!ClockUtils.useCustomTabStyle()) {
            return;
        }
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //for Tab Text
            tv.setTransformationMethod(null);//keep the original letter case
            // The selected tab gets the theme color and every other tab gets #505050. The tab
            // listener is expected to call this again when the tab changes.
            if (tabHost.getCurrentTab() == i) {
                tv.setTextColor(getResources().getColor(R.color.theme_color));
            } else {
                tv.setTextColor(Color.parseColor("#505050"));
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent oIntent = getIntent();
        selectedRingtoneUri = oIntent.getParcelableExtra("RING");
        if (savedInstanceState != null) {
            String savedstate = savedInstanceState.getString("SELECTEDURI");
            if (savedstate != null) {
                // A URI saved in instance state overrides the intent extra, and either one is then
                // passed through resolveRingtoneUri.
                selectedRingtoneUri = Uri.parse(savedstate);
            }
        }

        selectedRingtoneUri = ClockUtils.resolveRingtoneUri(this, selectedRingtoneUri);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Shows the up affordance and hides the home icon. The transparent icon leaves no
            // visible gap.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setIcon(android.R.color.transparent);
        }

        setContentView(R.layout.ringtonepicker);
        ActivityStyler.applyActivityStyle(this);
        vendorTabTitle = getResources().getString(R.string.middleware_ringtones);
        externalTabTitle = getResources().getString(R.string.external_ringtones);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);

        tabHost.setup();
        // Each tab's tag is its localized title string, so a saved tag matches only the titles of
        // the current run.
        tabHost.addTab(tabHost.newTabSpec(vendorTabTitle)
                .setIndicator(vendorTabTitle)
                .setContent(R.id.vendor_content));

        tabHost.addTab(tabHost.newTabSpec(externalTabTitle)
                .setIndicator(externalTabTitle)
                .setContent(R.id.external_content));

        // Must run after both tabs are added, because it walks the tab widget's children.
        updateTabColors();

        tabHost.setOnTabChangedListener(new TabChangeListener(this));

        // initial selected tab
        if (!RingtoneUtils.isInternalRingtone(selectedRingtoneUri)) {
            tabHost.setCurrentTab(1); //show external ring
        }

        if (savedInstanceState != null) { // re-show a tab when Activity is re-created
            String tabTag = savedInstanceState.getString("CURRENTTAB");
            if (tabTag != null) {
                tabHost.setCurrentTabByTag(tabTag); // set to active/selected Tab
            }
        }

        // Volume keys on this screen adjust the alarm stream.
        setVolumeControlStream(AudioManager.STREAM_ALARM);

        /**
         * request the runtime permission
         */
        PermissionHelper.requestPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, permissionRequestCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alarmedit_option_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.markedasdone);
        searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(this);
        // The search view opens expanded right away, so typing starts filtering at once.
        searchItem.expandActionView();
        searchItem.setOnActionExpandListener(new ActionExpandListener(this));

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Search configuration comes from this activity's own component metadata.
        SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(info);
        searchView.setQueryRefinementEnabled(true);
        searchView.setQueryHint(getResources().getString(R.string.hint));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vendorCursor != null) {
            vendorCursor.close();
        }
        if (externalCursor != null) {
            externalCursor.close();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String action = intent.getAction();
        if (Intent.ACTION_SEARCH.equals(action)) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home and backtoalarmedit both finish without setting a result.
            case android.R.id.home:
            case R.id.backtoalarmedit:
                finish();
                break;
            case R.id.setthering:
                Uri select_uri = RingFragment.newUri;
                // Finishing without calling setResult leaves the caller with RESULT_CANCELED. The
                // result carries the URI only when a selection exists.
                if (select_uri != null) {
                    Intent i = new Intent("com.teltario.deskcloc.ringChange");
                    i.putExtra("RINGURI", select_uri.toString());
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * update search result while querying is being changed(as long as letter is typed.)
     */
    @Override
    public boolean onQueryTextChange(String query) {
        // Doubles single quotes so the text stays inside the SQL literal, for example "Joe's"
        // becomes "Joe''s".
        String searchResult = query.replace("'", "''"); // escape single quotes for SQL
        if (vendorCursor != null) {
            vendorCursor.close();
        }
        if (externalCursor != null) {
            externalCursor.close();
        }

        VendorRingFrg vendorRingFrg = (VendorRingFrg) getFragmentManager().findFragmentByTag(vendorFragmentTag);
        // search result compare by contain
        String substr = null;
        // Blank or whitespace-only text lists every alarm sound that has a data path. Otherwise
        // the trimmed text becomes a contains match, for example "bell" gives title LIKE '%bell%'.
        if (searchResult == null || searchResult.trim().equals("")) {
            substr = "is_alarm=1 AND _data is not null";
        } else {
            substr = "is_alarm=1 AND _data is not null" + " AND title LIKE '%" + searchResult.trim() + "%'";
        }

        String[] projection = new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID};
        // Queries internal media, sorted by title_key, through the vendor fragment's activity.
        vendorCursor = vendorRingFrg.getActivity().getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                projection, substr, null, "title_key");
        vendorRingFrg.refreshData(vendorCursor, false);

        ExternalRingFrg exRingFrg = (ExternalRingFrg) getFragmentManager().findFragmentByTag(externalFragmentTag);
        // The external fragment builds its own cursor from the same escaped text, and the activity
        // keeps it so it can close it later.
        externalCursor = exRingFrg.queryRingtones(searchResult);
        exRingFrg.refreshData(externalCursor, true);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String arg0) {
        return false;
    }

    /**
     * reload the external ringtones once the runtime permission is granted
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
            final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // Only one permission was requested, so only the first result is checked. On a
                // grant, the external list is reloaded with an empty query, which means no filter.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (externalCursor != null) {
                        externalCursor.close();
                    }
                    ExternalRingFrg exRingFrg = (ExternalRingFrg) getFragmentManager().findFragmentByTag(externalFragmentTag);
                    externalCursor = exRingFrg.queryRingtones("");
                    exRingFrg.refreshData(externalCursor, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // save the current tab and selected ringtone
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The URI is stored as a string under "SELECTEDURI", which onCreate parses back with
        // Uri.parse.
        super.onSaveInstanceState(savedInstanceState);
        if (currentTabTag != null)
            savedInstanceState.putString("CURRENTTAB", currentTabTag);
        if (RingFragment.newUri != null) {
            savedInstanceState.putString("SELECTEDURI", RingFragment.newUri.toString());
        }
    }
}
