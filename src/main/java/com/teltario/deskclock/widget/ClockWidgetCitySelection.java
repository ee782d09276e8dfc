package com.teltario.deskclock.widget;

import com.teltario.deskclock.worldclock.CitiesActivity;

/**
 * City picker opened from the clock widget.
 */
public class ClockWidgetCitySelection extends CitiesActivity {

    // Close the selection screen instead of the default handling
    @Override
    protected void onCitySelectionDone() {
        finish();
    }

}
