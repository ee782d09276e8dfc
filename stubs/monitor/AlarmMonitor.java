// Stand-in for the phone maker's gesture/sensor monitor that snoozes a ringing alarm (flip, wave, ...).
// The device has no such monitor here: shouldMonitor answers false and no event is ever sent.
package monitor;

import android.content.Context;

public class AlarmMonitor {

    public interface MonitorCallback {
        void onEventOne();

        void onEventTwo();

        void onEventThree();

        void onEventFour();
    }

    public AlarmMonitor(Context context, MonitorCallback callback) {
    }

    public static boolean shouldMonitor(Context context) {
        return false;
    }

    public void stop() {
    }
}
