package com.teltario.deskclock.util;

import android.widget.TabHost;

/**
 * Keeps the picker's current tab for saved state, recolors the tabs, and re-marks the selected
 * ringtone in the tab that is shown.
 */
public class TabChangeListener implements TabHost.OnTabChangeListener {
    private final ClockRingtonePicker picker;

    public TabChangeListener(ClockRingtonePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onTabChanged(String tabId) {
        picker.currentTabTag = tabId;
        picker.updateTabColors();
        String fragmentTag = tabId.equals(ClockRingtonePicker.vendorTabTitle)
                ? ClockRingtonePicker.vendorFragmentTag : ClockRingtonePicker.externalFragmentTag;
        RingFragment fragment = (RingFragment) picker.getFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragment.reset();
        }
    }
}
