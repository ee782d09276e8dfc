/*
 * Marks the widget as type 1 before handing each chosen zone to the shared clock widget
 * configuration flow.
 */
package com.teltario.deskclock.widget.fenletia;

import com.teltario.deskclock.widget.ClockWidgetConfigure;

public class FenleTiaWidgetConfigure extends ClockWidgetConfigure {

    @Override
    public void onZoneSelected(String newtimezone, String newcity, String cityid) {
        setWidgetType(1);
        super.onZoneSelected(newtimezone, newcity, cityid);
    }
}
