/*
 * Finds the device location and turns it into the clock's city. startLocating registers a listener
 * on the main looper, using the network provider or GPS when network is off, and starts a
 * once-per-second timeout tick on a private HandlerThread. The first fix, or on timeout the newest
 * last-known fix, goes to LocaleUtils geocoding when DeviceUtil.isCn is true and to the weather
 * source's getCityByGps otherwise; failure is broadcast on LocaleUtils.ACTION. stop tears down the
 * tick, thread and listener and resets the count, and it is posted as the last step after a
 * result.
 */
package app.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.alarm.util.DeviceUtil;
import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;
import com.teltario.deskclock.weather.WeatherCache;

import java.util.Calendar;

public class LocationFetcher {
    private static final String LOG_TAG = DeviceUtil.logPrefix + "CurrentLocation";
    private final LocationManager locationManager;
    private LocationUpdateListener listener = null;
    private final Context context;
    /**
     * Network provider state captured at start, which each tick compares with the current state to
     * detect a toggle.
     */
    private boolean wifiEnabled;
    private boolean gpsEnabled;
    /**
     * Counts timeout ticks. 0 marks a fresh attempt, and the count is reset only by stop or set by
     * restartFrom.
     */
    private int elapsedSeconds = 0;
    private HandlerThread handlerThread;
    private Handler handler;
    private SharedPreferences.OnSharedPreferenceChangeListener updatedToastListener;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            // With TIMEOUT_SECONDS at 15, ticks 1 to 15 only reschedule, and tick 16 takes the
            // fallback path.
            if (elapsedSeconds > LocaleUtils.TIMEOUT_SECONDS) {
                Log.d(LOG_TAG, "getCurrentLocation timeout, time = " + elapsedSeconds);
                Location location = findLastKnownLocation();
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    if (DeviceUtil.isCn()) {
                        LocaleUtils.updateCityFromLocation(context, latitude, longitude);
                    } else {
                        WeatherCache.getWeatherSource(context).getCityByGps(context, String.valueOf(latitude), String.valueOf(longitude));
                    }
                } else {
                    sendLocationFailedBroadcast();
                }
                // stop is posted rather than called, so it runs as a later message on this handler
                // thread after this tick returns.
                handler.post(stopRunnable);
            } else {
                // If the network provider was switched on or off during the attempt, locating
                // restarts with the elapsed count kept, so the overall timeout is not reset.
                if (wifiEnabled != isNetworkEnabled()) {
                    restartFrom(elapsedSeconds);
                } else if (handler != null) {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public LocationFetcher(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void sendLocationFailedBroadcast() {
        Intent locationResult = new Intent(LocaleUtils.ACTION);
        locationResult.putExtra(LocaleUtils.EXTRA_FLAG, false);
        context.sendBroadcast(locationResult);
    }

    /**
     * Shows an updating toast now and arms a one-shot listener. On the next write of update_time
     * to the location preferences, that listener toasts the label with the formatted time and
     * unregisters itself.
     */
    private void showLocationUpdatedToast() {
        Toast.makeText(context, context.getString(R.string.updating), Toast.LENGTH_SHORT).show();
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(context, "com.teltario.deskclock.location_city", Context.MODE_MULTI_PROCESS);
        final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if ("update_time".equals(key)) {
                    String updateTimeString = prefs.getString("update_time", "");
                    String label = context.getString(R.string.update_time_label);
                    if (!TextUtils.isEmpty(updateTimeString)) {
                        long updateTime = Long.parseLong(updateTimeString);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(updateTime);
                        label += " " + PrefsUtil.formatDateTime(context, calendar, null);
                    }
                    Toast.makeText(context, label, Toast.LENGTH_SHORT).show();
                    // Unregistering inside the callback makes it one-shot; changes to other keys
                    // leave it armed.
                    prefs.unregisterOnSharedPreferenceChangeListener(this);
                    Log.i(LOG_TAG, "unregister listener for location updated toast, listener: " + this);
                }
            }
        };
        // Kept in a field because SharedPreferences holds change listeners only weakly, so an
        // unreferenced listener could be collected before update_time changes.
        updatedToastListener = listener;
        prefs.registerOnSharedPreferenceChangeListener(listener);
        Log.i(LOG_TAG, "register listener for location updated toast, listener: " + listener);
    }

    private void startBackgroundThread() {
        // stop quits the thread and clears the field, so each new attempt after a stop builds and
        // starts a fresh thread.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("BackgroundThread");
            handlerThread.start();
        } else if (!handlerThread.isAlive()) {
            handlerThread.start();
        }

        // The handler is bound to this thread's looper and is rebuilt only after stop clears it.
        if (handler == null) {
            handler = new Handler(handlerThread.getLooper());
        }
    }

    public void startLocating(boolean sendLocationUpdatedToast) {
        startBackgroundThread();

        // start the timeout runnable, which ticks once per second
        handler.postDelayed(timeoutRunnable, 1000);

        wifiEnabled = isNetworkEnabled();
        gpsEnabled = isGpsEnabled();
        Log.d(LOG_TAG, "getCurrentLocation wifi/gps = " + wifiEnabled + "/" + gpsEnabled + ", time = " + elapsedSeconds);

        // With both providers off, stop removes the tick just posted and quits the thread before
        // the failure is broadcast.
        if (!gpsEnabled && !wifiEnabled) {
            stop();
            sendLocationFailedBroadcast();
        } else if (elapsedSeconds == 0 || listener == null) {
            if (listener != null && locationManager != null) {
                locationManager.removeUpdates(listener);
                listener = null;
            }
            listener = new LocationUpdateListener(context);
            if (sendLocationUpdatedToast) {
                showLocationUpdatedToast();
            }
            // Network is preferred, and GPS is requested only when network is off. Zero minimum
            // time and distance ask for every update, and callbacks run on the main looper rather
            // than the handler thread.
            if (wifiEnabled) {
                if (locationManager != null) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
                }
            } else if (gpsEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
            }
        }
    }

    public Location findLastKnownLocation() {
        int type = 0;
        Location location = null, gpsLocation = null, networkLocation = null;
        if (locationManager != null) {
            if (isGpsEnabled()) {
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (isNetworkEnabled()) {
                networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            // When both fixes exist, the later timestamp wins and a tie goes to network. For
            // example, GPS at time 1000 and network at 2000 give the network fix as type 2. The
            // type code 1 to 4 is only logged.
            if (gpsLocation != null && networkLocation != null) {
                if (gpsLocation.getTime() > networkLocation.getTime()) {
                    type = 1;
                    location = gpsLocation;
                } else {
                    type = 2;
                    location = networkLocation;
                }
            } else {
                if (gpsLocation != null) {
                    type = 3;
                    location = gpsLocation;
                } else if (networkLocation != null) {
                    type = 4;
                    location = networkLocation;
                }
            }
        }

        if (DeviceUtil.debug) Log.d(LOG_TAG, "getLastKnownLocation: type = " + type);
        return location;
    }

    public boolean isGpsEnabled() {
        // Any exception from the provider query leaves this false, so the provider counts as
        // disabled.
        boolean enabled = false;
        try {
            enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    public boolean isNetworkEnabled() {
        boolean enabled = false;
        try {
            enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    public void stop() {
        elapsedSeconds = 0;
        if (handlerThread != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacks(stopRunnable);
            // quitSafely lets messages that are already due, such as a queued geocoding task, run
            // before the looper ends.
            handlerThread.quitSafely();
            handlerThread = null;
            handler = null;
        }
        if (locationManager != null && listener != null) {
            locationManager.removeUpdates(listener);
        }
        listener = null;
    }

    /** True between startLocating and stop. */
    public boolean isLocating() {
        return handler != null;
    }

    /**
     * stop() resets the count, so the saved value is restored afterwards, before locating resumes.
     * It runs on the background thread that stop() quits, so the new listener is registered on
     * the main looper and again even though the count is not zero.
     */
    public void restartFrom(int elapsedSeconds) {
        stop();
        this.elapsedSeconds = elapsedSeconds;
        startLocating(false);
    }

    /**
     * Turns the first fix into a city and then ends the attempt. Because it is registered on the
     * main looper, these callbacks run on the main thread.
     */
    private class LocationUpdateListener implements LocationListener {
        Context context;

        public LocationUpdateListener(Context context) {
            this.context = context;
        }

        private void updateCityLocation(double latitude, double longitude) {
            LocaleUtils.updateCityFromLocation(context, latitude, longitude);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                if (DeviceUtil.isCn()) {
                    // stop may already have cleared the thread, so it is recreated here. Geocoding
                    // is posted off the main thread because Geocoder lookups block.
                    startBackgroundThread();
                    handler.post(() -> updateCityLocation(latitude, longitude));
                } else {
                    WeatherCache.getWeatherSource(context).getCityByGps(context, String.valueOf(latitude), String.valueOf(longitude));
                }
                // In the isCn branch the handler was just ensured, so stop is queued behind the
                // geocoding task and runs after it. Otherwise stop is posted only if the thread
                // still exists.
                if (handler != null) {
                    handler.post(stopRunnable);
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (DeviceUtil.debug) Log.d(LOG_TAG, "onProviderDisabled " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (DeviceUtil.debug) Log.d(LOG_TAG, "onProviderEnabled " + provider);
        }
    }
}
