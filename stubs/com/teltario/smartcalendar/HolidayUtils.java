// Stand-in for the calendar app's holiday data service (another program, with its own server).
// It answers from its own small table: public holidays (true) and a weekend day made a workday (false), keyed
// "yyyyMMdd", for the requested year and the next; a caller that already holds this table's version gets no update.
package com.teltario.smartcalendar;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HolidayUtils {

    public interface HolidayMapListener {
        void onSuccess(Map<String, Boolean> holidayMap, String version);

        void onFail();
    }

    static final String VERSION = "2026.1";

    /** Month and day of the public holidays, the same each year: New Year, Labour Day week, National Day week. */
    private static final String[] HOLIDAYS = {
            "0101", "0501", "0502", "0503", "0504", "0505", "1001", "1002", "1003", "1004", "1005", "1006", "1007",
    };

    public static void getHolidayMap(Context context, String localVersion, int startYear, HolidayMapListener listener) {
        if (VERSION.equals(localVersion)) {
            listener.onSuccess(null, null);
            return;
        }
        Map<String, Boolean> map = new HashMap<>();
        for (int year = startYear; year <= startYear + 1; year++) {
            for (String day : HOLIDAYS) {
                map.put(year + day, true);
            }
            // the first Saturday after the National Day week is a workday
            Calendar workday = new GregorianCalendar(year, Calendar.OCTOBER, 8);
            while (workday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                workday.add(Calendar.DAY_OF_YEAR, 1);
            }
            map.put(String.format(Locale.US, "%tY%<tm%<td", workday), false);
        }
        listener.onSuccess(map, VERSION);
    }
}
