package com.teltario.deskclock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;

import base.BaseActivity;

/**
 * Chooses how a ringing alarm or timer ("from" = "alarm" or "timer") is shown: 0 = heads-up
 * notification, 1 = full screen, stored in the int preference that the ringing code reads
 * (alarm_notification_type / timer_notification_type).
 */
public class SettingsNotificationTypeActivity extends BaseActivity {
    public static final int TYPE_HEADS_UP = 0;
    public static final int TYPE_FULL_SCREEN = 1;

    private String prefKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_notification_type);

        boolean timer = "timer".equals(getIntent().getStringExtra("from"));
        prefKey = timer ? "timer_notification_type" : "alarm_notification_type";
        setTitle(timer ? R.string.timer_notification_type_title : R.string.alarm_notification_type_title);

        final SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(this);
        RadioGroup group = (RadioGroup) findViewById(R.id.notification_type_group);
        group.check(prefs.getInt(prefKey, TYPE_HEADS_UP) == TYPE_HEADS_UP
                ? R.id.notification_type_headsup : R.id.notification_type_fullscreen);
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> prefs.edit()
                .putInt(prefKey, checkedId == R.id.notification_type_headsup ? TYPE_HEADS_UP : TYPE_FULL_SCREEN)
                .apply());
    }
}
