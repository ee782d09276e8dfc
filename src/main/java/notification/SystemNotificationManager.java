/*
 * Decides whether an alarm or timer should show a system notification or start a full-screen
 * activity, and reports that choice through ClockNotificationCallback.onNotificationModeDecided.
 * prepareNotification is the entry point. It branches on notification permission,
 * full-screen-intent permission, the stored notification type and a priority-only Do Not Disturb
 * check. Some branches bind a keyguard status service and wait for its keyguard-showing callback
 * before applying a screen-state Do Not Disturb check. Others launch two background queries whose
 * listener callbacks set result flags that checkForegroundApp combines. sendGameGenieNotification
 * separately binds a service and sends it a Bundle through a Messenger.
 */
package notification;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import app.alarm.util.DeviceUtil;
import app.alarm.util.NotificationPermissionHelper;

import com.teltario.deskclock.PrefsUtil;

import keyguard.IKeyguardStatusCallback;
import keyguard.IKeyguardStatusService;

public class SystemNotificationManager implements
        GameGenieQueryTask.GameGenieListener, FocusAppQueryTask.FocusAppListener {

    private static final String TAG = DeviceUtil.logPrefix + SystemNotificationManager.class.getSimpleName();
    private final Context context;
    private final ClockNotificationCallback callback;
    /**
     * These three values are read once in the constructor, so later preference or permission
     * changes do not affect an instance.
     */
    private final boolean headsUpType;
    private final boolean notifPermission;
    private final boolean fullscreenPermission;

    private Bundle mExtras;
    private boolean mIsBound = false;
    private GameGenieQueryTask mGameGenieTask = null;
    private FocusAppQueryTask mFocusAppTask = null;
    /**
     * Set only to true in the query callbacks; checkForegroundApp decides only once both are set.
     */
    private boolean mGameGenieQueried = false;
    private boolean mFocusAppQueried = false;
    private boolean mIsGameGenieOn = false;
    private boolean mIsFocusAppInList = false;

    /**
     * Updated by the keyguard callback and reset to false on unbind; isBlockedByDnd2 uses it to
     * choose between the two suppression checks.
     */
    private boolean mIsKeyguardShowing = false;
    private boolean mIsKeyguardBound = false;
    private IKeyguardStatusService mKeyGuardService = null;

    /**
     * When true, the game-mode query result ends the flow with true and the focus-app query is not
     * started.
     */
    private boolean mShowSystemNotif = false;

    public interface ClockNotificationCallback {
        void onNotificationModeDecided(boolean showSystematicNotification);
    }

    public SystemNotificationManager(Context context, ClockNotificationCallback callback, boolean isAlarm) {
        this.context = context;
        this.callback = callback;
        headsUpType = isHeadsUpType(isAlarm);
        notifPermission = hasNotificationPermission(isAlarm);
        fullscreenPermission = isSupported();
    }

    /**
     * Checks for the alarm category by searching the policy's toString text for the constant name.
     * A null Context returns false.
     */
    private static boolean isDndAllowAlarm(Context context){
        boolean isDndAllowAlarm = false;
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationManager.Policy policy = manager.getNotificationPolicy();
            isDndAllowAlarm = policy.toString().contains("PRIORITY_CATEGORY_ALARMS");
        } else {
            Log.e(TAG, "[isDndAllowAlarm] context is null.");
        }
        return isDndAllowAlarm;
    }

    /**
     * True only for INTERRUPTION_FILTER_PRIORITY; the ALL, NONE and ALARMS filters all give false.
     */
    private static boolean isSetGlobalDnd(Context context){
        boolean result = false;
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int filter = manager.getCurrentInterruptionFilter();
            result = filter == NotificationManager.INTERRUPTION_FILTER_PRIORITY;
        } else {
            Log.e(TAG, "[isSetGlobalDndOption] context is null.");
        }
        return result;
    }

    // step 1
    public void prepareNotification() {
        Log.v(TAG, "prepareNotification. notif type: " + (headsUpType ?  "headsup" : "fullscreen") + ", notif perm: " + notifPermission + ", fullscreen notif perm: " + fullscreenPermission);
        // Example: with notification and full-screen permissions granted, the stored type set to
        // full-screen, and Do Not Disturb not blocking alarms, the flow reaches
        // queryGameGenieAndFocus, and the final answer comes from checkForegroundApp. Without
        // notification permission and with no blocking, the callback gets false (full-screen
        // activity) straight away.
        boolean isDnd1On = isBlockedByDnd1(context);
        if (!notifPermission) { // no notif permission
            if (isDnd1On) { // dnd1 on
                Log.i(TAG, "[ClockNotif] no notif perm and dnd1 on, check dnd status");
                checkDnd(); // check dnd status
            } else { // dnd1 off
                Log.i(TAG, "[ClockNotif] no notif perm, start fullscreen activity");
                callback.onNotificationModeDecided(false);
            }
        } else { // hasNotificationPermission
            if (!fullscreenPermission) { // no fullscreen notif permission
                Log.i(TAG, "[ClockNotif] no fullscreen notif perm, show system notif");
                showSystemNotification();
            } else { // hasFullScreenIntentPermission
                if (headsUpType) { // using heads up
                    Log.i(TAG, "[ClockNotif] normal case with type headsup, show system notif");
                    showSystemNotification();
                } else { // using fullscreen
                    if (isDnd1On) { // dnd1 on
                        Log.i(TAG, "[ClockNotif] normal case with type fullscreen and dnd1 on, check dnd status");
                        checkDnd(); // check dnd status
                    } else { // dnd1 off
                        Log.i(TAG, "[ClockNotif] normal case with type fullscreen, check foreground app");
                        queryGameGenieAndFocus(); // check foreground app
                    }
                }
            }
        }
    }

    private void checkDnd() {
        bindKeyguardService2();
    }

    private void bindKeyguardService2() {
        // The guard prevents double binding; if binding fails the decision is made at once with
        // the keyguard taken as not showing.
        if (!mIsKeyguardBound) {
            try {
                ComponentName serviceComponent = new ComponentName("com.android.systemui",
                        "com.teltario.keyguard.module.statusnotifier.AsusKeyguardStatusNotifierService");
                Intent intent = new Intent();
                intent.setComponent(serviceComponent);
                // bindService returns false when the component cannot be bound; that return value
                // becomes the flag that unbindKeyguardService later checks.
                mIsKeyguardBound = context.bindService(intent, mKeyguardConnection, Context.BIND_AUTO_CREATE);
                Log.v(TAG, "bindKeyguardService");
            } catch (Exception e) {
                Log.e(TAG, "bindKeyguardService(): fail due to " + e);
            }
            if (!mIsKeyguardBound) {
                showClockNotification();
            }
        }
    }

    /**
     * On connection it registers the keyguard callback, and the decision then waits for
     * onKeyguardShowingChanged. The disconnect, binding-died and null-binding paths only release
     * the binding and reset the keyguard state.
     */
    private final ServiceConnection mKeyguardConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.v(TAG, "onServiceConnected()");
            mKeyGuardService = IKeyguardStatusService.Stub.asInterface(service);
            registerKeyguardCallback();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected()");
            unbindKeyguardService();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Log.d(TAG, "onBindingDied()");
            ServiceConnection.super.onBindingDied(name);
            unbindKeyguardService();
        }

        @Override
        public void onNullBinding(ComponentName name) {
            Log.d(TAG, "onNullBinding()");
            ServiceConnection.super.onNullBinding(name);
            unbindKeyguardService();
        }
    };

    /**
     * The flag guard makes repeated calls harmless. The callback is unregistered before the
     * unbind, while the service reference is still set.
     */
    private void unbindKeyguardService() {
        if (mIsKeyguardBound) {
            Log.v(TAG, "unbindKeyguardService");
            unregisterKeyguardCallback();
            context.unbindService(mKeyguardConnection);
            mKeyGuardService = null;
            mIsKeyguardBound = false;
            mIsKeyguardShowing = false;
        }
    }

    /**
     * Any exception, including one from calling a service reference that has not been assigned, is
     * logged and otherwise ignored.
     */
    private void unregisterKeyguardCallback() {
        try {
            mKeyGuardService.unregisterCallback(mKeyguardCallback);
        } catch (Exception e) {
            Log.e(TAG, "unregisterCallback(): fail due to " + e);
        }
    }

    private void registerKeyguardCallback() {
        try {
            mKeyGuardService.registerCallback(mKeyguardCallback);
        } catch (Exception e) {
            Log.e(TAG, "registerCallback(): fail due to " + e);
        }
    }

    /**
     * Of the four callbacks, only onKeyguardShowingChanged acts; the others are empty.
     */
    private final IKeyguardStatusCallback mKeyguardCallback = new IKeyguardStatusCallback.Stub() {

        @Override
        public void onLockStateChanged(boolean isLocked, String einkMode) {
        }

        @Override
        public void onNotificationShowingChanged(String notifyTitle, boolean isShowing) {
        }

        @Override
        public void onLockedChanged(boolean isLocked) {
        }

        @Override
        public void onKeyguardShowingChanged(boolean isShowing, String einkMode) {
            Log.v(TAG, "onKeyguardShowingChanged(), isShowing: " + isShowing);
            // The callback arrives on a binder thread, so the work is posted to the main executor,
            // where the query tasks and the fields are used.
            context.getMainExecutor().execute(() -> applyKeyguardShowing(isShowing));
        }
        // Should run in main thread
        private void applyKeyguardShowing(boolean isShowing) {
            if (mIsKeyguardShowing != isShowing) {
                mIsKeyguardShowing = isShowing;
            }
            // Runs on every keyguard-showing callback, even when the value has not changed.
            // showClockNotification unbinds at its end.
            showClockNotification();
        }
    };

    /**
     * Applies the screen-state check and then permission. Blocked with permission shows a system
     * notification. Blocked without permission reports true. Not blocked with permission checks
     * the foreground app. Not blocked without permission reports false.
     */
    private void showClockNotification() {
        if (isBlockedByDnd2()) { // blocked by dnd2
            if (notifPermission) { // has notif permission
                Log.i(TAG, "[ClockNotif] block by dnd2, show system notif");
                showSystemNotification();
            } else { // no notif permission
                Log.i(TAG, "[ClockNotif] block by dnd2, show nothing");
                callback.onNotificationModeDecided(true);
            }
        } else { // NOT blocked by dnd2
            if (notifPermission) { // has notif permission
                Log.i(TAG, "[ClockNotif] NOT block by dnd2, check foreground app");
                queryGameGenieAndFocus(); // check foreground app
            } else { // no notif permission
                Log.i(TAG, "[ClockNotif] NOT block by dnd2, start fullscreen activity");
                callback.onNotificationModeDecided(false);
            }
        }
        // Releases the keyguard binding once the decision has been made. On the failed-bind path,
        // the flag is already false, so this does nothing.
        unbindKeyguardService();
    }

    /**
     * Both tasks run in parallel. checkForegroundApp ignores the first completion and decides when
     * the second arrives.
     */
    private void queryGameGenieAndFocus () {
        queryGameGenieStatus();
        queryFocusAppStatus();
    }

    /**
     * The flag is set before the query starts, so onGameGenieQueryComplete routes to
     * resultOfGameGenie whatever the query returns.
     */
    private void showSystemNotification() {
        mShowSystemNotif = true;
        queryGameGenieStatus();
    }

    private void queryGameGenieStatus() {
        Log.v(TAG, "queryGameGenieStatus");
        mGameGenieTask = new GameGenieQueryTask(context, this);
        // THREAD_POOL_EXECUTOR lets this task run alongside the focus-app task instead of waiting
        // behind it on the serial executor.
        mGameGenieTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void queryFocusAppStatus() {
        Log.v(TAG, "queryFocusAppStatus");
        mFocusAppTask = new FocusAppQueryTask(context, this);
        mFocusAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Acts only when the last game-mode query reported on and no send is in progress. The Bundle
     * is stored first because onServiceConnected reads mExtras later.
     */
    public void sendGameGenieNotification(int updateResId, String title, String[] btnTitleArray, Parcelable[] btnIntentArray, int[] btnTextColorArray) {
        if (mIsGameGenieOn && !mIsBound) {
            Log.v(TAG, "send bundle for GameGenie notification");
            putBundleExtras(updateResId, title, btnTitleArray, btnIntentArray, btnTextColorArray);
            bindGameGenieService();
        } else {
            Log.v(TAG, "not show GameGenie notification. mIsGameGenieOn: " + mIsGameGenieOn + ", mIsBound: " + mIsBound);
        }
    }

    /**
     * Builds a new Bundle each time, replacing any earlier one; duration is fixed at 0 and ongoing
     * at true, and the arrays are stored as given.
     */
    private void putBundleExtras(int updateResId, String title, String[] btnTitleArray, Parcelable[] btnIntentArray, int[] btnTextColorArray) {
        mExtras = new Bundle();
        mExtras.putString("pkg", context.getPackageName());
        mExtras.putInt("id", updateResId);
        mExtras.putString("content", title);
        mExtras.putInt("duration", 0);
        mExtras.putBoolean("ongoing", true);
        mExtras.putStringArray("action_name_list", btnTitleArray);
        mExtras.putParcelableArray("action_intent_list", btnIntentArray);
        mExtras.putIntArray("action_text_color", btnTextColorArray);
    }

    private void bindGameGenieService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.systemui", "com.teltario.systemui.mininotification.MinimalistNotificationService"));
        context.bindService(intent, mGameGenieConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection mGameGenieConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            // Blocks re-entry in sendGameGenieNotification until the unbind below; mIsBound is
            // cleared there because onServiceDisconnected is not called on a voluntary unbind.
            mIsBound = true;
            // Message with what = 1 and no target handler; the Bundle travels as its data.
            Message msg = Message.obtain(null, 1);
            msg.setData(mExtras);
            try {
                Messenger messenger = new Messenger(iBinder);
                messenger.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, "onServiceConnected RemoteException");
            }
            Log.v(TAG, "MinimalistNotificationService Connected!");
            // The binding is used for a single send and is released straight away.
            context.unbindService(mGameGenieConnection);
            mIsBound = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mIsBound = false;
            Log.v(TAG, "MinimalistNotificationService Disconnected!");
        }
    };

    private boolean isSupported() {
        return  new NotificationPermissionHelper(context).isFullScreenIntentAllowed();
    }

    private boolean hasNotificationPermission(boolean isAlarm) {
        NotificationPermissionHelper permissionHelper = new NotificationPermissionHelper(context);
        return isAlarm ? permissionHelper.isAlarmNotificationsEnabled() : permissionHelper.areTimerNotificationsEnabled();
    }

    /**
     * Reads "<package>_preferences" in multi-process mode. A stored 0, or a missing key, means
     * heads-up; any other int means full-screen. For example, timer_notification_type = 1 gives
     * false.
     */
    private boolean isHeadsUpType(boolean isAlarm) {
        String prefName = context.getPackageName() + "_preferences";
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(context, prefName, Context.MODE_MULTI_PROCESS);
        String key = isAlarm ? "alarm_notification_type" : "timer_notification_type";
        return prefs.getInt(key, 0) == 0;
    }

    /**
     * Searches the policy's toString text for the peek-suppression constant name; a null Context
     * gives false.
     */
    private boolean hasDndSetDoNotPopNotificationOnScreen(){
        boolean containSuppressedEffectPeek = false;
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationManager.Policy policy = manager.getNotificationPolicy();
            containSuppressedEffectPeek = policy.toString().contains("SUPPRESSED_EFFECT_PEEK");
        } else{
            Log.e(TAG, "[hasDndSetDoNotPopNotificationOnScreen] context is null.");
        }
        return containSuppressedEffectPeek;
    }

    /**
     * Same text search as above, for the full-screen-intent suppression constant.
     */
    public static boolean hasDndSetDoNotTurnOnScreen(Context context){
        boolean containSuppressedEffectFsi =  false;
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationManager.Policy policy = manager.getNotificationPolicy();
            containSuppressedEffectFsi = policy.toString().contains("SUPPRESSED_EFFECT_FULL_SCREEN_INTENT");
        } else {
            Log.e(TAG, "[hasDndSetDoNotTurnOnScreen] context is null.");
        }
        return containSuppressedEffectFsi;
    }

    /**
     * Example: with the priority filter and alarms not allowed, the result is true; with the
     * priority filter and alarms allowed, or with any other filter, the result is false.
     */
    public static boolean isBlockedByDnd1(Context context) {
        boolean isSetGlobalDnd = isSetGlobalDnd(context);
        boolean isDndAllowAlarm = isDndAllowAlarm(context);
        boolean isBlockByDnd1 = (isSetGlobalDnd && !isDndAllowAlarm) ? true : false;
        Log.v(TAG, "is blocked by dnd1: " + isBlockByDnd1 + ", isSetGlobalDnd: " + isSetGlobalDnd + ", isDndAllowAlarm: " + isDndAllowAlarm);
        return isBlockByDnd1;
    }

    /**
     * With the keyguard hidden and the screen on, only peek suppression counts; otherwise only
     * full-screen-intent suppression counts. Example: keyguard showing and screen on gives case1
     * false, and case2 is the full-screen-intent check.
     */
    private boolean isBlockedByDnd2() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isInteractive();
        boolean case1 = (mIsKeyguardShowing || !isScreenOn) ? false : hasDndSetDoNotPopNotificationOnScreen();
        boolean case2 = (!mIsKeyguardShowing && isScreenOn) ? false : hasDndSetDoNotTurnOnScreen(context);
        boolean isBlockByDnd2 = case1 || case2;
        // The log message calls both policy checks again, so the policy is read once more just for
        // logging.
        Log.v(TAG, "is blocked by dnd2: " + isBlockByDnd2
                + ", [ "  + mIsKeyguardShowing + ", " + isScreenOn + ", "
                + hasDndSetDoNotPopNotificationOnScreen() + ", "
                + hasDndSetDoNotTurnOnScreen(context) + ", "
                + case1 + ", "
                + case2 + " ]");
        return isBlockByDnd2;
    }

    // step 2
    private void checkForegroundApp() {
        // Example: game-mode query false and focus-app query true gives true, so a system
        // notification is shown; both false gives false, so the full-screen activity starts.
        if (mGameGenieQueried && mFocusAppQueried) {
            boolean isForeground = mIsGameGenieOn || mIsFocusAppInList;
            Log.i(TAG, "[ClockNotif] check foreground app: " + (isForeground ? "show system notif" : "start fullscreen activity"));
            callback.onNotificationModeDecided(isForeground);
        }
    }

    // step 2
    private void resultOfGameGenie() {
        // Reached only when mShowSystemNotif is set, and reports true whatever the query found.
        Log.i(TAG, "[ClockNotif] resultOfGameGenieNotification");
        callback.onNotificationModeDecided(true);
    }

    @Override
    public void onGameGenieQueryComplete(boolean isGameGenieOn) {
        // Runs on the main thread from onPostExecute. The finished task is cancelled only to drop
        // its listener reference and release it.
        Log.v(TAG, "onGameGenieQueryComplete, isGameGenieActive: " + isGameGenieOn);
        mIsGameGenieOn = isGameGenieOn;
        mGameGenieQueried = true;
        if (mGameGenieTask != null) {
            mGameGenieTask.cancelQuery();
            mGameGenieTask = null;
        }
        if (mShowSystemNotif) {
            resultOfGameGenie();
        } else {
            checkForegroundApp();
        }
    }

    @Override
    public void onFocusAppQueryComplete(boolean isFocusAppInList) {
        // Same completion handling as the game-mode query, except this path always goes through
        // checkForegroundApp.
        Log.v(TAG, "onFocusAppQueryComplete, isFocusAppInList: " + isFocusAppInList);
        mIsFocusAppInList = isFocusAppInList;
        mFocusAppQueried = true;
        if (mFocusAppTask != null) {
            mFocusAppTask.cancelQuery();
            mFocusAppTask = null;
        }
        checkForegroundApp();
    }
}
