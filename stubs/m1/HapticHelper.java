// Stand-in for the phone maker's haptics library. No vendor haptics exist here: it reports itself unavailable,
// so the caller uses the platform vibrator.
package m1;

import android.content.Context;

public class HapticHelper {

    public HapticHelper(Context context) {
    }

    public boolean isAvailable() {
        return false;
    }
}
