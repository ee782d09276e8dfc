/*
 * Shows a ringing alarm full screen and ends it by snoozing or dismissing it. The choice can come
 * from the drag answer bar, from hardware keys or back, or from broadcasts caught by
 * alarmReceiver. Each path first records a dismissMethod string and then calls snoozeAlarm or
 * dismissAlarm, which can broadcast the decision with the alarm and that method before finishing
 * the activity. alarmPending is set in onCreate and cleared by both of those methods, so onDestroy
 * can snooze an alert that closed any other way. A handler loop replays the icon's animated
 * drawable until onDestroy stops it.
 */
package com.teltario.deskclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.AppCompatActivity;

import app.alarm.util.ActivityStyler;
import app.alarm.util.DeviceUtil;

import com.teltario.deskclock.util.MarqueeTextView;
import com.teltario.deskclock.widget.AsusDragSelectWrapper;

public class AlarmAlertFullScreen extends AppCompatActivity {
    private static final String TAG = DeviceUtil.logPrefix + "AlarmAlertFullScreen";
    /**
     * Taken once from the icon view in setupLayout; the animation loop keeps running only while
     * this is non-null.
     */
    private AnimatedVectorDrawable alarmIconDrawable;
    private boolean alarmPending = false;
    private AsusDragSelectWrapper answerBar;
    MarqueeTextView alertTitleView;
    protected Alarm alarm;
    /**
     * Starts the icon animation and reposts itself every 1300 ms, so the drawable replays in a
     * loop until stopIconAnimation removes the pending post.
     */
    private Runnable animationRunnable = new Runnable() {
        public void run() {
            if (AlarmAlertFullScreen.this.alarmIconDrawable != null) {
                AlarmAlertFullScreen.this.alarmIconDrawable.start();
                AlarmAlertFullScreen.this.handler.postDelayed(this, 1300);
            }
        }
    };
    /**
     * Registered in onResume and removed in onPause on API 33 and later, so back is handled as a
     * hardware key only while the alert is in front.
     */
    private final OnBackInvokedCallback backCallback = new OnBackInvokedCallback() {
        public final void onBackInvoked() {
            AlarmAlertFullScreen.this.handleBack();
        }
    };
    /**
     * Outcomes decided by another component pass notify as false, so no second broadcast goes out;
     * outcomes that start here (home, recent apps, power key) send their own broadcast with the
     * method set just before.
     */
    private final BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                Log.i(AlarmAlertFullScreen.TAG, "onReceive " + action);
                if ("com.teltario.deskclock.ALARM_SNOOZE".equals(action)) {
                    AlarmAlertFullScreen.this.snoozeAlarm(false);
                } else if ("com.teltario.deskclock.ALARM_DISMISS".equals(action)) {
                    AlarmAlertFullScreen.this.dismissAlarm(false, false, false);
                } else if ("com.teltario.deskclock.ALARM_NOTIF_DELETE".equals(action)) {
                    AlarmAlertFullScreen.this.dismissAlarm(false, false, false);
                } else if ("com.teltario.deskclock.ALARM_DELETE_DISMISS".equals(action)) {
                    // An alarm is closed here only when its id matches the extra, so deleting a
                    // different alarm leaves this alert open.
                    int intExtra = intent.getIntExtra("intent.extra.alarm_id", -1);
                    AlarmAlertFullScreen alarmAlertFullScreen = AlarmAlertFullScreen.this;
                    if (alarmAlertFullScreen.alarm.id == intExtra) {
                        alarmAlertFullScreen.dismissMethod = "delete_alarm";
                        AlarmAlertFullScreen.this.dismissAlarm(false, false, false);
                    }
                } else if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
                    String stringExtra = intent.getStringExtra("reason");
                    // Reasons other than these three are ignored, and so is a null reason.
                    if (stringExtra != null && (stringExtra.equals("homekey") || stringExtra.equals("lock") || stringExtra.equals("recentapps"))) {
                        Log.i(AlarmAlertFullScreen.TAG, "onReceive reason: " + stringExtra + ", " + AlarmAlertFullScreen.this.recentAppsHandled);
                        // A recentapps event acts only while recentAppsHandled is true; acting
                        // clears the flag, so the next one is ignored until something sets it
                        // again.
                        if (stringExtra.equals("recentapps") && !AlarmAlertFullScreen.this.recentAppsHandled) {
                            return;
                        }
                        if (stringExtra.equals("recentapps")) {
                            AlarmAlertFullScreen.this.recentAppsHandled = false;
                        }
                        // Locking the screen leaves the alert showing and does not change it.
                        if (stringExtra.equals("lock")) {
                            return;
                        }
                        if (stringExtra.equals("homekey")) {
                            AlarmAlertFullScreen.this.dismissMethod = "home";
                        } else {
                            AlarmAlertFullScreen.this.dismissMethod = "recentapps";
                        }
                        // Home and recent apps snooze rather than dismiss, and the snooze is
                        // broadcast with the method just recorded.
                        AlarmAlertFullScreen.this.snoozeAlarm(true);
                    }
                } else if ("com.teltario.systemui.action.POWER_KEY_PRESSED".equals(action)) {
                    AlarmAlertFullScreen.this.dismissMethod = "powerkey";
                    AlarmAlertFullScreen.this.handleHardwareKey();
                } else {
                    // Any other registered action, alarm_killed included, ends here and only
                    // applies when the extra's alarm id matches the alarm on screen.
                    Alarm parcelableExtra = intent.getParcelableExtra("intent.extra.alarm");
                    boolean booleanExtra = intent.getBooleanExtra("alarm_replaced", false);
                    if (parcelableExtra != null && AlarmAlertFullScreen.this.alarm.id == parcelableExtra.id) {
                        SharedPreferences preferences = PrefsUtil.getDefaultSharedPreferences(context);
                        int snoozeCount = PrefsUtil.getSnoozeCount(preferences, parcelableExtra.id);
                        String string = preferences.getString("automatic_snooze_time", "3");
                        AlarmAlertFullScreen.this.dismissMethod = "auto_snooze";
                        // A replaced alarm is always dismissed. Otherwise the stored snooze count
                        // is compared with automatic_snooze_time (default 3): with 3 snoozes
                        // recorded it dismisses with killed true, while with 1 it snoozes again.
                        if (booleanExtra || (!booleanExtra && snoozeCount >= Integer.parseInt(string))) {
                            AlarmAlertFullScreen.this.dismissAlarm(false, true, booleanExtra);
                        } else {
                            AlarmAlertFullScreen.this.snoozeAlarm(false);
                        }
                    }
                }
            }
        }
    };
    /**
     * Reason for the outcome, sent as the method extra; it stays null when no path set it before
     * the call, as with the snooze from onDestroy.
     */
    private String dismissMethod = null;
    private Handler handler = new Handler();
    private boolean recentAppsHandled = true;
    /**
     * Read once in onCreate from the volume_button_setting preference, which defaults to 1.
     */
    private int volumeButtonSetting;

    private void handleBack() {
        // Back uses the same configured key behavior as the volume keys, so it may snooze, dismiss
        // or do nothing.
        this.dismissMethod = "back";
        handleHardwareKey();
    }

    private void dismissAlarm(boolean notify, boolean killed, boolean replaced) {
        if (DeviceUtil.debug) {
            Log.d(TAG, "dismiss, killed = " + killed + ", replaced = " + replaced);
        }
        // The broadcast is limited to this app's package through setPackage.
        if (notify) {
            Intent intent = new Intent("com.teltario.deskclock.ALARM_DISMISS");
            intent.putExtra("intent.extra.alarm", this.alarm);
            intent.putExtra("method", this.dismissMethod);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        // recentAppsHandled ends true only when the alarm was replaced.
        this.recentAppsHandled = true;
        if (!replaced) {
            this.recentAppsHandled = false;
        }
        // Clearing alarmPending before finish stops onDestroy from snoozing an alarm that has
        // already been handled.
        this.alarmPending = false;
        finish();
    }

    private void handleHardwareKey() {
        StringBuilder sb = new StringBuilder();
        sb.append("Hardware key behavior: ");
        int setting = this.volumeButtonSetting;
        sb.append(setting);
        Log.i(TAG, sb.toString());
        // 1 snoozes, 2 dismisses, anything else does nothing
        if (setting != 1) {
            if (setting == 2) {
                dismissAlarm(true, false, false);
            }
        } else {
            snoozeAlarm(true);
        }
    }

    private void updateTitle() {
        if (this.alarm != null) {
            String labelOrDefault = this.alarm.getLabelOrDefault(this);
            // Looked up on every call because setupLayout may have inflated a new view hierarchy
            // since the last lookup.
            this.alertTitleView = (MarqueeTextView) findViewById(R.id.alertTitle);
            this.alertTitleView.setText(labelOrDefault);
            setTitle(labelOrDefault);
        }
    }

    private void snoozeAlarm(boolean notify) {
        if (DeviceUtil.debug) {
            Log.d(TAG, "snooze");
        }
        if (notify) {
            Intent intent = new Intent("com.teltario.deskclock.ALARM_SNOOZE");
            intent.putExtra("intent.extra.alarm", this.alarm);
            intent.putExtra("method", this.dismissMethod);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        this.alarmPending = false;
        finish();
    }

    private void setupLayout() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.alarm_alert_full_screen, null);
        inflate.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(inflate);
        updateTitle();
        this.answerBar = findViewById(R.id.answerBar);
        // Target 0 is labeled dismiss and target 1 snooze; onTargetSelected ignores the index and
        // dismisses, while onHandleSelected snoozes.
        this.answerBar.setTargetLabel(0, (TextView) findViewById(R.id.dismiss_target));
        this.answerBar.setTargetLabel(1, (TextView) findViewById(R.id.snooze_target));
        this.answerBar.setAnswerMode(AsusDragSelectWrapper.AnswerMode.Both);
        this.answerBar.layoutTargets();
        this.answerBar.setOnTargetListener(new AsusDragSelectWrapper.TargetListener() {
            public void onHandleSelected() {
                AlarmAlertFullScreen.this.dismissMethod = "fullscreen_snooze";
                AlarmAlertFullScreen.this.snoozeAlarm(true);
            }

            public void onTargetSelected(int i) {
                AlarmAlertFullScreen.this.dismissMethod = "fullscreen_dismiss";
                AlarmAlertFullScreen.this.dismissAlarm(true, false, false);
            }
        });
        ImageView imageView = (ImageView) findViewById(R.id.alarm_alert_icon);
        // Only the first layout picks up the drawable; later rebuilds from onConfigurationChanged
        // keep the stored drawable and do not restart the loop.
        if (this.alarmIconDrawable == null && imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AnimatedVectorDrawable) {
                this.alarmIconDrawable = (AnimatedVectorDrawable) drawable;
                startIconAnimation();
            }
        }
    }

    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        boolean isKeyUp;
        if (keyEvent.getAction() == 1) {
            isKeyUp = true;
        } else {
            isKeyUp = false;
        }
        if (DeviceUtil.debug) {
            Log.i(TAG, "dispatchKeyEvent " + keyEvent.getKeyCode());
        }
        // The listed keys are consumed on both down and up, so the system never acts on them
        // (volume does not change); the action runs only on up, so one press acts once.
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                this.dismissMethod = "volumekey";
                if (isKeyUp) {
                    handleHardwareKey();
                }
                return true;
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_FOCUS:
                this.dismissMethod = "other_hardwarekey";
                if (isKeyUp) {
                    handleHardwareKey();
                }
                return true;
            default:
                return super.dispatchKeyEvent(keyEvent);
        }
    }

    public void finish() {
        // Hiding the content and passing 0, 0 as the transition makes the screen vanish at once
        // instead of animating out.
        getWindow().getDecorView().findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
        super.finish();
        overridePendingTransition(0, 0);
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Rebuilds the whole layout, answer bar and its listener included, for the new
        // configuration.
        setupLayout();
        ActivityStyler.applyActivityStyle(this);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.i(TAG, "onCreate");
        // Stays true until snoozeAlarm or dismissAlarm runs; onDestroy checks it.
        this.alarmPending = true;
        ActivityStyler.applyActivityStyle(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        this.alarm = (Alarm) getIntent().getParcelableExtra("intent.extra.alarm");
        // A stored value that is not numeric makes parseInt throw here.
        this.volumeButtonSetting = Integer.parseInt(PrefsUtil.getDefaultSharedPreferences(this).getString("volume_button_setting", "1"));
        // The window is set up in one of two ways depending on the show-when-locked check; the
        // flag values are passed as raw ints.
        if (PrefsUtil.isShowWhenLockedEnabled()) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            getWindow().addFlags(129);
        } else {
            getWindow().addFlags(6815873);
        }
        setupLayout();
        // Registered here and unregistered in onDestroy, so the receiver lasts for the whole life
        // of the activity.
        IntentFilter intentFilter = new IntentFilter("alarm_killed");
        intentFilter.addAction("com.teltario.deskclock.ALARM_SNOOZE");
        intentFilter.addAction("com.teltario.deskclock.ALARM_DISMISS");
        intentFilter.addAction("com.teltario.deskclock.ALARM_NOTIF_DELETE");
        intentFilter.addAction("com.teltario.deskclock.ALARM_DELETE_DISMISS");
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        intentFilter.addAction("com.teltario.systemui.action.POWER_KEY_PRESSED");
        registerReceiver(this.alarmReceiver, intentFilter, 2);
    }

    public void onDestroy() {
        super.onDestroy();
        if (DeviceUtil.debug) {
            Log.d(TAG, "onDestroy");
        }
        unregisterReceiver(this.alarmReceiver);
        stopIconAnimation();
        // An alert destroyed without a snooze or dismiss is snoozed and broadcast, so the rest of
        // the app is told of the outcome.
        if (this.alarmPending) {
            snoozeAlarm(true);
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new alarm replaces the old one only in the field and the title; the answer bar mode
        // and the receiver stay as they were.
        this.alarm = (Alarm) intent.getParcelableExtra("intent.extra.alarm");
        updateTitle();
        if (DeviceUtil.debug) {
            Log.d(TAG, "onNewIntent " + this.alarm);
        }
    }

    public void onPause() {
        super.onPause();
        if (DeviceUtil.debug) {
            Log.i(TAG, "onPause");
        }
        if (Build.VERSION.SDK_INT >= 33) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this.backCallback);
        }
    }

    protected void onResume() {
        super.onResume();
        if (DeviceUtil.debug) {
            Log.d(TAG, "onResume");
        }
        // The alarm was deleted meanwhile: only dismissing is left
        if (this.alarm != null && AlarmUtils.getAlarm(getContentResolver(), this.alarm.id) == null) {
            this.answerBar.setAnswerMode(AsusDragSelectWrapper.AnswerMode.Positive);
            this.answerBar.setTargetLabel(0, (TextView) findViewById(R.id.dismiss_target));
        }
        if (Build.VERSION.SDK_INT >= 33) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, this.backCallback);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    public void startIconAnimation() {
        // Stopping first removes any pending post, so two loops never run together.
        stopIconAnimation();
        this.handler.post(this.animationRunnable);
    }

    public void stopIconAnimation() {
        this.handler.removeCallbacks(this.animationRunnable);
        AnimatedVectorDrawable animatedVectorDrawable = this.alarmIconDrawable;
        if (animatedVectorDrawable != null) {
            animatedVectorDrawable.stop();
        }
    }
}
