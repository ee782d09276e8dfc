/*
 * Forwards every content change it sees to the handler given at construction as message 1000, so
 * the reaction runs on that handler's thread.
 */
package app.alarm.util;

import android.database.ContentObserver;
import android.os.Handler;

public class ClockObserver extends ContentObserver {
    private Handler handler;

    public ClockObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean selfChange) {
        this.handler.obtainMessage(1000).sendToTarget();
    }
}
