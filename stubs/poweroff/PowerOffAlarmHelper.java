// Stand-in for the phone maker's power-off alarm service (an RTC wake-up that boots the device for an alarm).
// No such service exists here: it reports power-off alarms unsupported and schedules nothing.
package poweroff;

import android.app.AlarmManager;
import android.content.Context;

public final class PowerOffAlarmHelper {
    public static final int POWER_OFF_ALARM_TYPE = AlarmManager.RTC_WAKEUP;

    private PowerOffAlarmHelper() {
    }

    public static boolean isPowerOffAlarmSupported(Context context) {
        return false;
    }

    public static boolean usesRtcWakeup() {
        return false;
    }

    public static void setPowerOffAlarm(Context context, int alarmId, long time, boolean earlyBoot, boolean rtcWakeup) {
    }

    public static void cancelPowerOffAlarm(Context context) {
    }

    public static void updateSetting(Context context) {
    }
}
