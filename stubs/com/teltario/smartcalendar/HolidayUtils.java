// Stand-in for the calendar app's holiday data service (another program, with its own server).
// It answers from its own small table: public holidays (true) and weekend days made workdays (false), keyed
// "yyyyMMdd", for the requested year on; a caller that already holds this table's version gets no update.
package com.teltario.smartcalendar;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HolidayUtils {

    public interface HolidayMapListener {
        void onSuccess(Map<String, Boolean> holidayMap, String version);

        void onFail();
    }

    static final String VERSION = "2026.1";

    private static final String[] HOLIDAYS = {
            "20260101", "20260102", "20260216", "20260217", "20260218", "20260219", "20260220", "20260223",
            "20260406", "20260501", "20260504", "20260505", "20260619", "20260925", "20261001", "20261002",
            "20261005", "20261006", "20261007",
            "20270101", "20270205", "20270208", "20270209", "20270210", "20270211", "20270405", "20270503",
            "20270609", "20270915", "20271001", "20271004", "20271005", "20271006", "20271007",
    };

    private static final String[] WORKDAYS = {
            "20260104", "20260214", "20260228", "20260509", "20260920", "20261010",
            "20270130", "20270213", "20270508", "20270926", "20271009",
    };

    public static void getHolidayMap(Context context, String localVersion, int startYear, HolidayMapListener listener) {
        if (VERSION.equals(localVersion)) {
            listener.onSuccess(null, null);
            return;
        }
        Map<String, Boolean> map = new HashMap<>();
        for (String date : HOLIDAYS) {
            if (Integer.parseInt(date.substring(0, 4)) >= startYear) {
                map.put(date, true);
            }
        }
        for (String date : WORKDAYS) {
            if (Integer.parseInt(date.substring(0, 4)) >= startYear) {
                map.put(date, false);
            }
        }
        listener.onSuccess(map, VERSION);
    }
}
