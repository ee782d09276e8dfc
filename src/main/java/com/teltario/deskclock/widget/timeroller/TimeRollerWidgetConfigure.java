/*
 * Tags the configured widget as type 2, then runs the inherited zone-selection handling with the
 * chosen zone, city and id.
 */
package com.teltario.deskclock.widget.timeroller;

import com.teltario.deskclock.widget.ClockWidgetConfigure;

public class TimeRollerWidgetConfigure extends ClockWidgetConfigure {
    @Override
    public void onZoneSelected(String newtimezone, String newcity, String cityid) {
        setWidgetType(2);
        super.onZoneSelected(newtimezone, newcity, cityid);
    }
}
