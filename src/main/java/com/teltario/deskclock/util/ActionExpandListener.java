package com.teltario.deskclock.util;

import android.view.MenuItem;

/**
 * The picker's search view stays open while the picker is shown, so closing it (up or back) leaves
 * the picker without a result, as the home button does.
 */
public class ActionExpandListener implements MenuItem.OnActionExpandListener {
    private final ClockRingtonePicker picker;

    public ActionExpandListener(ClockRingtonePicker picker) {
        this.picker = picker;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        picker.finish();
        return true;
    }
}
