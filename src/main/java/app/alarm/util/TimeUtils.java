package app.alarm.util;

import android.text.format.Time;

public abstract class TimeUtils {

    /**
     * The hour hand moves 30 degrees an hour and half a degree a minute: 3:25 gives 90 + 12.5 = 102.5.
     */
    public static float hourMinuteToAngle(int hour, int minute) {
        return 30.0F * hour + minute / 2.0F;
    }

    public static float timeToAngle(Time time) {
        return hourMinuteToAngle(time.hour, time.minute);
    }

    /**
     * A string starting with a digit is returned unchanged. Otherwise the part after
     * the first space is returned with "am" and "pm" upper-cased; without a space
     * the string is returned unchanged.
     */
    public static String normalizeMeridiem(String input) {
        // Throws on an empty string. getNumericValue also maps letters to values of 10 and above,
        // so only a digit passes the 0..9 check.
        int temp = Character.getNumericValue(input.charAt(0));

        if (temp >= 0 && temp <= 9) {
            return input;
        }
        int idx = input.indexOf(' ');
        if (idx < 0) {
            return input;
        }
        return input.substring(1 + idx).replace("am",  "AM").replace("pm",  "PM");
    }
}
