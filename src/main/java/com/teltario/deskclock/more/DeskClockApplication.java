/*
 * Application subclass that initialises shared services in each app process, keeps a list of
 * change listeners and can configure the feedback SDK on request. onCreate runs the initialisers
 * in every process, but resets the animated icon and the number-picker tip only in the process
 * named com.teltario.deskclock:ui. It then registers a receiver for configuration changes.
 * Listeners added through addListener are called by notifyListeners in the order they were added.
 */
package com.teltario.deskclock.more;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.teltario.deskclock.AlarmNotifier;
import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;
import com.teltario.deskclock.animation_icon.AnimationIconUtil;
import com.teltario.deskclock.receiver.ConfigChangedReceiver;
import com.teltario.deskclock.stopwatch.StopwatchInitializer;
import com.teltario.deskclock.timer.TimerInitializer;
import com.teltario.deskclock.widget.MyNumberPicker;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import analytics.Analytics;
import services.ContextServices;
import library.LibraryInitializer;

public class DeskClockApplication extends Application {

    /**
     * Duplicates are allowed: a listener added twice is called twice, and removeListener drops
     * only its first occurrence.
     */
    private final ArrayList<ChangeListener> listeners = new ArrayList<>();

    /**
     * True only when the running process is "com.teltario.deskclock:ui"; a null process list counts as
     * false.
     */
    private boolean isMainProcess() {
        // Matching on this process's pid picks its own entry out of a list that can include other
        // processes of the app.
        int pid = android.os.Process.myPid();
        String mainProcessName = "com.teltario.deskclock:ui";
        ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        if (Objects.isNull(list))
            return false;
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.pid == pid && TextUtils.equals(info.processName, mainProcessName))
                return true;
        }
        return false;
    }

    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void notifyListeners() {
        if (listeners.isEmpty())
            return;
        // The list is iterated directly, so onChanged must not call addListener or removeListener,
        // or iteration throws ConcurrentModificationException.
        for (ChangeListener listener : listeners)
            listener.onChanged();
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Analytics.init(this);
        ContextServices.getInstance().init(getApplicationContext());
        AlarmNotifier.createNotificationChannels(this);
        TimerInitializer.init(this);
        StopwatchInitializer.init(this);
        LibraryInitializer.init(this);
        // Runs only in the ui process, so other processes of the app skip these resets.
        if (isMainProcess()) {
            AnimationIconUtil.resetAnimIcon(this);
            MyNumberPicker.Tip.resetTempTip(this);
        }
        IntentFilter intentFilter_Config = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
        ConfigChangedReceiver configChangedReceiver = new ConfigChangedReceiver();
        // Registered in code for the application's lifetime, because ACTION_CONFIGURATION_CHANGED
        // is not delivered to receivers declared in the manifest.
        registerReceiver(configChangedReceiver, intentFilter_Config);
    }

    public interface ChangeListener {
        void onChanged();
    }

    /**
     * Points the feedback SDK at its back ends and at this app's catalogue of articles.
     */
    public static void setupFeedback(Context context) {
        // A site stored under "uv_site" in the default preferences takes precedence; with no
        // stored value, the resource string is used.
        UserVoice.init(new Config(
                PrefsUtil.getDefaultSharedPreferences(context).getString("uv_site", context.getString(R.string.uv_site)),
                context.getString(R.string.uv_app_catalog), context.getPackageName()), context);
    }
}
