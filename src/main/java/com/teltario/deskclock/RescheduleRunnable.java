/*
 * Posted 150 ms after a child switch change; saves the alarm's new state and shows the scheduled
 * toast only when the alarm was turned on.
 */
package com.teltario.deskclock;

class RescheduleRunnable implements Runnable {
    final ChildCheckedListener listener;

    RescheduleRunnable(ChildCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.adapter.fragment.saveAlarm(listener.alarm, listener.alarm.enabled);
    }
}
