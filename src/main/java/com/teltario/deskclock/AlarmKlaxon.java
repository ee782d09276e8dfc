/*
 * Rings an alarm as a started service: each start command carries an Alarm, which is played on a
 * worker thread through a ringtone fallback chain, vibration, an optional gentle volume ramp and a
 * delayed auto-silence message. A receiver registered in onCreate turns snooze, dismiss, delete
 * and kill broadcasts into snooze() or dismiss(), and both end by stopping this service, whose
 * onDestroy stops playback and broadcasts ALARM_DONE. The foreground notification is posted only
 * when SystemNotificationManager calls back with its heads-up decision. Shared state (alarm,
 * ringtone, isPlaying) is guarded by making play() and stopAlarm() synchronized.
 */
package com.teltario.deskclock;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import analytics.Analytics;
import monitor.AlarmMonitor;
import notification.SystemNotificationManager;
import app.alarm.util.DeviceUtil;
import app.alarm.util.NotificationPermissionHelper;
import app.alarm.util.RingtoneUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmKlaxon extends Service implements SystemNotificationManager.ClockNotificationCallback {

  private static final String TAG = DeviceUtil.logPrefix + "AlarmKlaxon";
  /**
   * Built once in the static block below; onCreate registers alarmReceiver against it as not
   * exported.
   */
  private static final IntentFilter ACTION_FILTER = new IntentFilter();
  /**
   * Per the Vibrator API this is wait 500 ms, then vibrate 500 ms, repeated by vibrate().
   */
  private static final long[] VIBRATE_PATTERN = {500, 500};
  /**
   * Carries the delayed KILLER message that ends a ringing alarm after the auto-silence time.
   */
  private final Handler killerHandler = new KlaxonHandler(this);
  /**
   * Runs on the main thread, so snooze and dismiss are serialized with the other main-thread
   * callbacks.
   */
  private final BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) {
        return;
      }
      String action = intent.getAction();
      Log.i(TAG, "*** onReceive " + action);
      if ("com.teltario.deskclock.ALARM_SNOOZE".equals(action)) {
        snooze(false, intent.getStringExtra("method"));
      } else if ("com.teltario.deskclock.ALARM_DISMISS".equals(action)) {
        dismiss(intent.getStringExtra("method"));
      } else if ("com.teltario.deskclock.ALARM_NOTIF_DELETE".equals(action)) {
        dismiss("notification_delete");
      } else if ("com.teltario.deskclock.ALARM_DELETE_DISMISS".equals(action)) {
        // Only the alarm currently ringing is dismissed when its alarm is deleted; -1 never
        // matches a real id.
        int alarmId = intent.getIntExtra("intent.extra.alarm_id", -1);
        if (alarm != null && alarm.id == alarmId) {
          dismiss("delete_alarm");
        }
      } else if ("alarm_killed".equals(action)) {
        // This is the service's own kill broadcast, sent by the KILLER message (replaced false) or
        // by onStartCommand when a new alarm replaces the ringing one (replaced true).
        Alarm alarm = intent.getParcelableExtra("intent.extra.alarm");
        boolean isReplaced = intent.getBooleanExtra("alarm_replaced", false);
        if (alarm != null && AlarmKlaxon.this.alarm.id == alarm.id) {
          SharedPreferences preferences = PrefsUtil.getDefaultSharedPreferences(context);
          int snoozeCount = PrefsUtil.getSnoozeCount(preferences, AlarmKlaxon.this.alarm.id);
          String autoSnoozeTime = preferences.getString(
              "automatic_snooze_time", "3"
          );
          // With the default limit "3" and a stored count of 0, this auto-snoozes and stores 1; at
          // count 3 it dismisses instead. A manual snooze clears the count, so the limit counts
          // only auto-snoozes in a row.
          if (!isReplaced && snoozeCount < Integer.parseInt(autoSnoozeTime)) {
            snooze(true, "auto_snooze");
            PrefsUtil.setSnoozeCount(
                preferences, AlarmKlaxon.this.alarm.id, snoozeCount + 1
            );
          } else {
            if (isReplaced) {
              Log.i(TAG, "dismiss alarm id: " + alarm.id + " due to replaced");
            }
            dismiss("auto_snooze");
          }
        }
      }
    }
  };
  /**
   * Created fresh in initServices on each start; VolumeRampTask posts to it from the timer thread
   * so volume changes happen on the handler's thread.
   */
  VolumeRampHandler volumeHandler;
  // Internal messages
  private static final int KILLER = 1000;
  private Vibrator vibrator;
  private Ringtone ringtone;
  private AudioManager audioManager;
  private AudioFocusRequest audioFocusRequest;
  private Timer rampTimer;
  private VolumeRampTask rampTask;
  private Alarm alarm;
  /**
   * Alarm from the latest start command; the playback thread and the notification callback read
   * it, while alarm is updated only after the thread is started.
   */
  private Alarm pendingAlarm;
  /**
   * Reset in stopAlarm; playRingtone sets it even when the sound is silent, so vibration and ramp
   * cleanup still run.
   */
  private boolean isPlaying = false;
  /**
   * Read by the playback thread and the audio mode listener to stop work that finishes after
   * onDestroy.
   */
  boolean isDestroyed = false;
  /**
   * Set in initServices; the kill broadcast and the alarm-end analytics measure ringing time from
   * it.
   */
  private long startTime;
  /**
   * Starting ramp level; the ramp handler raises it by 0.1 per tick and resets it to 0.1 when the
   * ramp ends.
   */
  private float rampVolume = 0.1f;
  private AudioManager.OnModeChangedListener modeListener;
  private SystemNotificationManager telephonyMonitor;
  private AlarmMonitor alarmMonitor;
  /**
   * Every monitor event is turned into a snooze broadcast.
   */
  private final AlarmMonitor.MonitorCallback monitorCallback = new AlertCallback();
  /**
   * Loaded from the alarm_volume_gently preference in initServices, with true as the default.
   */
  boolean gentleVolume = false;

  static {
    ACTION_FILTER.addAction("com.teltario.deskclock.ALARM_SNOOZE");
    ACTION_FILTER.addAction("com.teltario.deskclock.ALARM_DISMISS");
    ACTION_FILTER.addAction("com.teltario.deskclock.ALARM_NOTIF_DELETE");
    ACTION_FILTER.addAction("com.teltario.deskclock.ALARM_DELETE_DISMISS");
    ACTION_FILTER.addAction("alarm_killed");
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Started only, never bound.
    return null;
  }

  @Override
  public void onCreate() {
    if (DeviceUtil.debug) {
      Log.i(TAG, "onCreate");
    }

    // Register the receiver of ACTION_FILTER
    registerReceiver(alarmReceiver, ACTION_FILTER, Context.RECEIVER_NOT_EXPORTED);

    // Keeps the CPU awake from creation until onDestroy releases the lock.
    AlarmAlertWakeLock.acquireCpuWakeLock(this);

    // With waitPrepared true, the notification is built only after prepareNotification() and the
    // onNotificationModeDecided callback.
    telephonyMonitor = new SystemNotificationManager(this, this, /*waitPrepared=*/true);
  }

  @Override
  public void onDestroy() {
    if (DeviceUtil.debug) {
      Log.i(TAG, "onDestroy");
    }
    // Set before stopAlarm so a playback thread still inside play() will stop again when it
    // returns.
    isDestroyed = true;
    stopAlarm();

    unregisterReceiver(alarmReceiver);

    // Sent after playback stops so listeners learn the ringing has ended.
    Intent intent = new Intent("com.teltario.deskclock.ALARM_DONE");
    sendBroadcast(intent);
    if (DeviceUtil.debug) {
      Log.i(TAG, "onDestroy, sendBroadcast = " + "com.teltario.deskclock.ALARM_DONE");
    }

    if (modeListener != null) {
      audioManager.removeOnModeChangedListener(modeListener);
    }

    AlarmAlertWakeLock.releaseCpuLock();

    releaseAlarmMonitor();
  }

  @Override
  public int onStartCommand(Intent startIntent, int flags, int startId) {
    Log.i(TAG, "*** onStartCommand, alarm Ring service start, mPlaying = " + isPlaying);
    if (DeviceUtil.debug) {
      Log.i(TAG, "onStartCommand, flags = " + flags + ", sartId = " + startId + ", intent = " + startIntent);
    }
    // The service object can be restarted after a destroy, so the flag is cleared per start.
    isDestroyed = false;
    if (startIntent == null) {
      Log.e(TAG, "onStartCommand, no intent, so stop service");
      stopSelf();
      // A missing intent or alarm extra stops the service without asking the system to restart it.
      return START_NOT_STICKY;
    }
    pendingAlarm = startIntent.getParcelableExtra("intent.extra.alarm");
    if (pendingAlarm == null) {
      Log.e(TAG, "onStartCommand, no alarm extra, so stop service");
      stopSelf();
      return START_NOT_STICKY;
    }

    // Triggers the later onNotificationModeDecided call that puts the service in the foreground.
    telephonyMonitor.prepareNotification();

    // A second start while an alarm rings replaces it: its notification is cancelled and the kill
    // broadcast is marked replaced, so the receiver dismisses it instead of auto-snoozing.
    if (alarm != null) {
      AlarmNotifier.cancelNotification(this, alarm.id);
      sendKillBroadcast(alarm, true);
    }

    // Must run before the playback thread, which needs the audio manager, vibrator and focus
    // request it creates.
    initServices();

    // Playback runs off the main thread; play() is synchronized with stopAlarm so the two do not
    // overlap.
    Thread onStartThread = new Thread(this::startPlaybackThread);
    onStartThread.start();

    alarm = pendingAlarm;

    // Stops a spoken report still running from an earlier dismissed alarm.
    stopReportService();
    // If the process is killed, the system recreates the service and calls onStartCommand with a
    // null intent, which the check above turns into a stop.
    return START_STICKY;
  }

  private void startPlaybackThread() {
    play(pendingAlarm);

    // onDestroy may have run while play() was working; stopping again silences any sound this
    // thread just started.
    if (isDestroyed) {
      stopAlarm();
      Log.i(TAG, "onStartCommand, this means service stop before the thread finished");
    }
  }

  /**
   * Called by SystemNotificationManager once it decides whether a heads-up notification is shown;
   * without a heads-up the full-screen activity is launched directly.
   */
  @Override
  public void onNotificationModeDecided(boolean isShowHeadsup) {
    Log.i(TAG, "onNotificationPrepared, isShowHeadsup: " + isShowHeadsup);
    Notification notification = AlarmNotifier.buildAlarmAlertNotification(
        this, pendingAlarm, isShowHeadsup, telephonyMonitor
    );
    // The alarm id doubles as the notification id, matching the cancelNotification calls
    // elsewhere.
    startForeground(pendingAlarm.id, notification);
    if (!isShowHeadsup) {
      Log.i(TAG, "start alert activity");
      startAlertActivity(pendingAlarm);
    }

    NotificationPermissionHelper helper = new NotificationPermissionHelper(this);
    helper.lightUpScreenIfNeeded();
  }

  // Volume Ramp
  class VolumeRampTask extends TimerTask {

    /**
     * Runs on the timer thread and only posts message 1; removing a queued one first keeps at most
     * one ramp step pending.
     */
    @Override
    public void run() {
      volumeHandler.removeMessages(1);
      Message msg = Message.obtain();
      msg.what = 1;
      volumeHandler.sendMessage(msg);
    }
  }

  private void vibrate() {
    if (DeviceUtil.debug) {
      Log.i(TAG, "myVibrate");
    }
    AudioAttributes audioAttributes = new AudioAttributes.Builder()
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .setUsage(AudioAttributes.USAGE_ALARM)
        .build();
    // 0: repeat the pattern from its start
    vibrator.vibrate(VIBRATE_PATTERN, 0, audioAttributes);
  }

  private synchronized void play(Alarm alarm) {
    // stop() checks to see if we are already playing.
    Log.i(TAG, "play");
    // Clears any earlier ringtone, vibration, ramp and pending auto-silence, so a replay starts
    // from scratch.
    stopAlarm();

    playRingtone(alarm);

    vibrateIfEnabled(alarm);

    // Each play() re-arms the auto-silence delay, so a replay after a call restarts the countdown.
    scheduleAutoSilence(alarm);
  }

  private void playRingtone(Alarm alarm) {
    Log.i(TAG, "*** playRingtone, isPlaying = " + isPlaying + ", alarm = " + alarm);
    isPlaying = true;

    // if the alarm uri is silent, or default with no system alarm sound, do not play any ringtone.
    Uri alarmUri = alarm.alert;
    // Silent alarms still vibrate and auto-silence, since play() continues after this return.
    if (isSilentUri(alarmUri)) {
      return;
    }

    try {
      // Prefer the cached copy of the ringtone if there is one.
      File takeCache = RingtoneUtils.getRingtoneCacheFile(AlarmKlaxon.this, alarmUri);
      // Tried in order: cached copy, the alarm's own URI, the default ringtone URI; each later
      // step runs only if the earlier one gave no Ringtone.
      if (takeCache.exists()) {
        Log.i(TAG, "play the selected ringtone by cached");
        ringtone = RingtoneManager.getRingtone(
            this, Uri.parse(takeCache.getPath())
        );
      }
      if (ringtone == null) {
        Log.i(TAG, "play the selected ringtone");
        ringtone = RingtoneManager.getRingtone(this, alarmUri);
      }
      if (ringtone == null) {
        Log.i(TAG, "play the default ringtone");
        ringtone = RingtoneManager.getRingtone(this, RingtoneUtils.DEFAULT_RINGTONE_URI);
      }
      startAlarm();
    } catch (Exception ex) {
      Log.e(TAG, "Play the fallback ringtone. ", ex);
      ringtone = RingtoneManager.getRingtone(this,
          new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
              .authority(getPackageName())
              .path(String.valueOf(R.raw.fallbackring))
              .build()
      );
      try {
        startAlarm();
      } catch (Exception ex2) {
        // At this point we just don't play anything.
        Log.e(TAG, "Failed to play fallback ringtone", ex2);
      }
    }
  }

  private void reportAlarmEnd(String source) {
    // Logs when the source is null or non-empty and skips an empty one; the duration is rounded to
    // whole seconds, so 2.6 s of ringing logs 3.
    if (source == null || !source.isEmpty()) {
      int seconds = (int) Math.round((System.currentTimeMillis() - startTime) / 1000.0d);
      Analytics.logAlarmEnd(source, seconds);
    }
  }

  private void releaseAlarmMonitor() {
    if (alarmMonitor != null) {
      // Stopped and dropped so a later startMonitoring creates a new monitor.
      alarmMonitor.stop();
      alarmMonitor = null;
    }
  }

  private void sendReport() {
    // Runs only when the alarm requests a report and DeviceUtil.isNotCn() is true; the
    // notification text and the spoken lines are built separately.
    if (alarm.report && DeviceUtil.isNotCn()) {
      final String notificationText = buildReportText();
      final Intent serviceIntent = new Intent(this, AlarmReportService.class);
      serviceIntent.setAction("com.teltario.deskclock.ALARM_REPORT");
      serviceIntent.putExtra("extra_report_notification_text", notificationText);
      ArrayList<String> speakingText = new ArrayList<String>();
      speakingText.add(
          getGreeting() + getString(R.string.alarm_report_current_time, " " + getCurrentTimeText())
      );
      if (alarm.label != null && !TextUtils.isEmpty(alarm.label.trim())) {
        speakingText.add(alarm.label);
      }
      serviceIntent.putStringArrayListExtra("extra_report_speaking_text", speakingText);
      startService(serviceIntent);
    }
  }

  private void sendKillBroadcast(Alarm alarm, boolean replaced) {
    // Ringing time rounded to whole minutes: 90 seconds gives 1.5, which rounds to 2.
    int minutes = (int) Math.round(
        (System.currentTimeMillis() - startTime) / (1000 * 60.0d)
    );

    Intent intent = new Intent("alarm_killed");
    intent.putExtra("intent.extra.alarm", alarm);
    intent.putExtra("alarm_killed_timeout", minutes);
    intent.putExtra("alarm_replaced", replaced);
    // Restricted to this package; the service's own receiver acts on it.
    intent.setPackage(this.getPackageName());
    if (DeviceUtil.debug) {
      Log.i(TAG, "sendKillBroadcast " + alarm + '(' + minutes + '/' + replaced + ')' + " from " + startTime);
    }
    sendBroadcast(intent);
  }

  private void sendSnoozeBroadcast() {
    // Goes to this service's own receiver, which calls snooze(false, null).
    final Intent snoozeIntent = new Intent("com.teltario.deskclock.ALARM_SNOOZE");
    snoozeIntent.setPackage(this.getPackageName());
    sendBroadcast(snoozeIntent);
  }

  private void snooze(boolean isAutoSnooze, String source) {
    if (DeviceUtil.debug) {
      Log.d(TAG, "snooze, autoSnooze: " + isAutoSnooze);
    }
    // Assumes an alarm is ringing; alarm is not checked for null here.
    AlarmNotifier.cancelNotification(this, alarm.id);
    final SharedPreferences prefs = PrefsUtil.getSharedPreferences(this,
        this.getPackageName() + "_preferences", ContextWrapper.MODE_MULTI_PROCESS
    );
    String snooze = prefs.getString("snooze_duration", "10");
    int snoozeDuration = Integer.parseInt(snooze);
    // The duration preference is in minutes: the default "10" gives now + 600000 ms.
    final long snoozeTime =
        System.currentTimeMillis() + (1000 * 60 * snoozeDuration);

    AlarmUtils.saveSnoozeAlert(this, alarm.id, snoozeTime);

    AlarmNotifier.showSnoozeNotification(this, alarm, snoozeTime);
    Analytics.logSnooze();
    // A manual snooze clears the stored snooze state; an auto-snooze keeps it so the receiver can
    // raise the auto-snooze count.
    if (!isAutoSnooze) {
      PrefsUtil.clearSnooze(this, alarm.id);
    }

    Resources resources = getResources();
    String displayTime = String.format(
        resources.getQuantityText(R.plurals.alarm_snooze_for, snoozeDuration).toString(),
        snoozeDuration
    );
    Toast.makeText(
        this, displayTime, Toast.LENGTH_LONG
    ).show();

    // Stopping this service runs onDestroy, which stops the sound and broadcasts ALARM_DONE.
    stopService(new Intent("com.teltario.deskclock.ALARM_ALERT").setClass(this, AlarmKlaxon.class));
    Intent intent = new Intent("com.teltario.deskclock.snooze");
    intent.putExtra("intent.extra.alarm", alarm);
    intent.setPackage(this.getPackageName());
    sendBroadcast(intent);
    if (DeviceUtil.debug) {
      Log.d(TAG, "snooze, sendBroadcast:" + "com.teltario.deskclock.snooze" + ", " + alarm);
    }
    reportAlarmEnd(source);
  }

  private void startAlarm() {
    // Focus is requested even when the stream volume is 0 and nothing plays; stopAlarm abandons it
    // only when a ringtone exists.
    audioManager.requestAudioFocus(audioFocusRequest);

    boolean isInCall = isInCall();
    // During a call the ringtone goes to the voice-call stream, plays once at volume 0.2 and skips
    // the ramp; otherwise it loops on the alarm stream.
    int streamType = isInCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_ALARM;
    int streamVolume = audioManager.getStreamVolume(streamType);
    Log.i(TAG, "startAlarm, Ringtone = " + ringtone + " with volume:" + streamVolume + ", in call: " + isInCall);
    if (streamVolume != 0) {
      ringtone.setAudioAttributes(
          new AudioAttributes.Builder()
              .setUsage(isInCall ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_ALARM)
              .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
              .build()
      );
      ringtone.setLooping(!isInCall);
      if (isInCall) {
        ringtone.setVolume(0.2f);
      } else if (gentleVolume) {
        // The ringtone starts at the current ramp level, 0.1 on a first ring, and the timer raises
        // it from there.
        ringtone.setVolume(rampVolume);
        startVolumeRamp();
      }
      ringtone.play();
    } else {
      Log.i(TAG, "startAlarm, but stream volume is 0");
    }
  }

  private void startAlertActivity(Alarm alarm) {
    Log.i(TAG, "startAlertActivity");
    Intent alertWindow = new Intent(this, AlarmAlertFullScreen.class);
    alertWindow.putExtra("intent.extra.alarm", alarm);
    // NEW_TASK is required because a service has no task of its own to start the activity in.
    alertWindow.setFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION
    );
    startActivity(alertWindow);
  }

  private void vibrateIfEnabled(Alarm alarm) {
    // Do not vibrate in case of call
    if (!isInCall()) {
      if (alarm.vibrate) {
        vibrate();
      } else {
        vibrator.cancel();
      }
    }
  }

  private void stopReportService() {
    this.stopService(new Intent(this, AlarmReportService.class));
  }

  private void startVolumeRamp() {
    // A daemon timer: first step after 1 s, then one every 2 s, each posted to volumeHandler.
    rampTimer = new Timer(true);
    rampTask = new VolumeRampTask();
    rampTimer.schedule(rampTask, 1000, 2000);
  }

  /**
   * Stops the alarm audio, the vibration and the volume ramp, and cancels the auto silence.
   */
  public synchronized void stopAlarm() {
    // Make sure we are still not playing
    // in case stopService is called more than once
    if (ringtone != null) {
      // A live ringtone forces the stop path even if the flag is already false, so a repeated stop
      // still releases it.
      isPlaying = true;
    }
    Log.d(TAG, "stop, mPlaying = " + isPlaying);
    if (isPlaying) {
      isPlaying = false;

      if (ringtone != null) {
        try {
          ringtone.stop();
          ringtone = null;
        } catch (Exception e) {
          Log.e(TAG, "stopRingtone" + e.getMessage());
          e.printStackTrace();
        } finally {
          // Abandoned in finally so audio focus is released even when stopping the ringtone
          // throws.
          audioManager.abandonAudioFocusRequest(audioFocusRequest);
        }
        Log.i(TAG, "*** stopRingtone");
      }
      vibrator.cancel();

      if (rampTimer != null) {
        rampTimer.cancel();
      }
      if (rampTask != null) {
        rampTask.cancel();
      }
    }
    // Runs whether or not anything was playing, so no stale KILLER message survives a stop.
    cancelAutoSilence();
  }

  private void scheduleAutoSilence(Alarm alarm) {
    SharedPreferences prefs = PrefsUtil.getSharedPreferences(this,
        this.getPackageName() + "_preferences", ContextWrapper.MODE_MULTI_PROCESS
    );
    int autoSilenceMinutes = Integer.parseInt(
        prefs.getString("auto_silence", SettingsActivity.DEFAULT_AUTO_SILENCE)
    );
    // -1 turns auto-silence off; a value of 10 posts the KILLER message after 600000 ms, with the
    // long literal keeping the product out of int range.
    if (autoSilenceMinutes != -1) {
      if (DeviceUtil.debug) {
        Log.i(TAG, "enableKiller " + alarm);
      }
      Log.i(TAG, "autoSilenceTime: " + autoSilenceMinutes);
      // The alarm travels in the message, so the kill broadcast names the alarm that was ringing
      // when this was scheduled.
      Message message = killerHandler.obtainMessage(KILLER, alarm);
      killerHandler.sendMessageDelayed(message, autoSilenceMinutes * 60 * 1000L);
    }
  }

  private void cancelAutoSilence() {
    killerHandler.removeMessages(KILLER);
  }

  private void dismiss(String reason) {
    if (DeviceUtil.debug) {
      Log.d(TAG, "dismiss");
    }
    // Cancel the notification, clear snooze state and send the report before stopService triggers
    // onDestroy.
    if (alarm != null) {
      AlarmNotifier.cancelNotification(this, alarm.id);
      PrefsUtil.clearSnooze(this, alarm.id);
      sendReport();
    }

    stopService(new Intent("com.teltario.deskclock.ALARM_ALERT").setClass(this, AlarmKlaxon.class));

    // A one-time alarm is deleted, then unused cached ringtones are removed on the thread pool.
    if (alarm != null && alarm.deleteAfterUse) {
      AlarmUtils.deleteAlarms(this, new Integer[]{alarm.id});
      CacheClearTask cacheClearTask = new CacheClearTask(this);
      cacheClearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    reportAlarmEnd(reason);
  }

  private String getGreeting() {
    // Uses the alarm's set hour, not the current time: 6 to 11 is morning, 12 to 17 afternoon, and
    // every other hour, including 0 to 5, evening.
    int hour = alarm.hour;
    if (hour >= 6 && hour < 12) {
      return getString(R.string.good_morning);
    } else if (hour >= 12 && hour < 18) {
      return getString(R.string.good_afternoon);
    } else {
      return getString(R.string.good_evening);
    }
  }

  private String buildReportText() {
    StringBuilder builder = new StringBuilder();
    builder.append(getGreeting());
    String time = getCurrentTimeText();
    // A label made only of whitespace counts as no label.
    if (alarm.label != null && !TextUtils.isEmpty(alarm.label.trim())) {
      builder.append(getString(R.string.alarm_report_current_time_with_label, time, alarm.label));
    } else {
      builder.append(getString(R.string.alarm_report_current_time, time));
    }
    return builder.toString();
  }

  private String getCurrentTimeText() {
    // The skeleton only picks 12 or 24 hour; getBestDateTimePattern orders the fields for the
    // default locale.
    String skeleton = AlarmUtils.is24Hour(this) ? "kk:mm" : "h:mm aa";
    String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton);
    return (String) DateFormat.format(pattern, Calendar.getInstance());
  }

  private void initServices() {
    volumeHandler = new VolumeRampHandler(this);
    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    audioFocusRequest =
        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(
                AudioManager.STREAM_ALARM
            ).build())
            .build();

    // The listener is added once per service instance; onDestroy removes it.
    if (modeListener == null) {
      modeListener = AlarmKlaxon.this::onModeChanged;

      audioManager.addOnModeChangedListener(getMainExecutor(), modeListener);
    }
    startMonitoring();
    startTime = System.currentTimeMillis();
    // Read on each start, so a changed preference applies to the next alarm.
    gentleVolume = PrefsUtil.getSharedPreferences(this,
        this.getPackageName() + "_preferences", ContextWrapper.MODE_MULTI_PROCESS
    ).getBoolean("alarm_volume_gently", true);
  }

  private void startMonitoring() {
    if (AlarmMonitor.shouldMonitor(this)) {
      // At most one monitor exists; releaseAlarmMonitor clears it on destroy.
      if (alarmMonitor == null) {
        alarmMonitor = new AlarmMonitor(this, monitorCallback);
      }
    }
  }

  private boolean isInCall() {
    // VoIP calls (MODE_IN_COMMUNICATION) count as calls as well as phone calls.
    return audioManager.getMode() == AudioManager.MODE_IN_CALL
        || audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION;
  }

  private boolean isSilentUri(Uri alarmUri) {
    // Silent when the URI is the silent ringtone, or the default one while the system alarm-alert
    // setting is unset.
    return RingtoneUtils.isSilentRingtone(alarmUri) || (
        RingtoneUtils.isDefaultRingtone(alarmUri) && Settings.System.getString(
            getContentResolver(), Settings.System.ALARM_ALERT
        ) == null);
  }

  private void onModeChanged(int mode) {
    Log.i(TAG, "OnModeChangedListener, mode: " + mode);
    if (isDestroyed) {
      Log.i(TAG, "OnModeChangedListener, service is destroyed, return.");
      return;
    }
    // Back in normal mode the whole alarm restarts through play(); other modes only stop the sound
    // and vibration, keeping alarm and the auto-silence timer.
    if (mode == AudioManager.MODE_NORMAL) {
      if (alarm != null) {
        play(alarm);
      }
    } else {
      if (ringtone != null && ringtone.isPlaying()) {
        ringtone.stop();
      }
      if (alarm != null && alarm.vibrate) {
        vibrator.cancel();
      }
    }
  }

  private static class CacheClearTask extends AsyncTask<Void, Void, Void> {

    /**
     * Weak so the queued task does not keep the service reachable once it is destroyed.
     */
    private final WeakReference<Context> contextRef;

    CacheClearTask(Context context) {
      contextRef = new WeakReference<>(context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
      Context context = contextRef.get();
      if (context != null) {
        RingtoneUtils.deleteUnusedCachedRingtones(context);
      }
      return null;
    }
  }

  static class KlaxonHandler extends Handler {

    /**
     * Weak so a delayed KILLER message does not keep a destroyed service reachable; a cleared
     * reference drops the message.
     */
    WeakReference reference;

    KlaxonHandler(AlarmKlaxon alarmKlaxon) {
      reference = new WeakReference(alarmKlaxon);
    }

    @Override
    public void handleMessage(Message msg) {
      if (DeviceUtil.debug) {
        Log.i(TAG, "handleMessage " + msg);
      }
      AlarmKlaxon alarmKlaxon = (AlarmKlaxon) reference.get();
      if (alarmKlaxon == null) {
        Log.i(TAG, "alarmKlaxonReference.get() return null");
        return;
      }
      switch (msg.what) {
        case KILLER:
          // The replaced flag false lets the receiver choose between auto-snooze and dismiss.
          alarmKlaxon.sendKillBroadcast((Alarm) msg.obj, false);
          break;
        default:
          break;
      }
    }
  }

  protected class AlertCallback implements AlarmMonitor.MonitorCallback {

    @Override
    public void onEventOne() {
      // All four monitor events snooze the alarm through the service's own snooze broadcast.
      sendSnoozeBroadcast();
    }

    @Override
    public void onEventTwo() {
      sendSnoozeBroadcast();
    }

    @Override
    public void onEventThree() {
      sendSnoozeBroadcast();
    }

    @Override
    public void onEventFour() {
      sendSnoozeBroadcast();
    }
  }

  /**
   * Volume Ramp
   */
  static class VolumeRampHandler extends Handler {

    /**
     * Weak for the same reason as KlaxonHandler; the handler reads and writes the service's ramp
     * fields directly.
     */
    private final WeakReference reference;

    VolumeRampHandler(AlarmKlaxon alarmKlaxon) {
      reference = new WeakReference(alarmKlaxon);
    }

    @Override
    public void handleMessage(Message msg) {
      AlarmKlaxon alarmKlaxon = (AlarmKlaxon) reference.get();
      if (alarmKlaxon == null) {
        Log.i(TAG, "alarmKlaxonReference.get() return null");
        return;
      }
      switch (msg.what) {
        case 1:
          // The level is applied only while the ringtone plays, but it still advances, so a paused
          // ringtone resumes at a higher step.
          if (alarmKlaxon.ringtone != null && alarmKlaxon.ringtone.isPlaying()) {
            try {
              alarmKlaxon.ringtone.setVolume(alarmKlaxon.rampVolume);
            } catch (IllegalStateException e) {
              Log.e(TAG, "Unable to set volume for Ringtone: " + alarmKlaxon.ringtone, e);
              break;
            }
          }
          // Starting at 0.1 with one 0.1 step per tick, the level reaches full volume after about
          // ten ticks, roughly 20 seconds.
          alarmKlaxon.rampVolume = alarmKlaxon.rampVolume + (float) 0.1;
          // timer will be canceled at rampVolume = 1.2
          if (alarmKlaxon.rampVolume > (float) 1.1) {
            if (alarmKlaxon.rampTimer != null) {
              alarmKlaxon.rampTimer.cancel();
            }
            if (alarmKlaxon.rampTask != null) {
              alarmKlaxon.rampTask.cancel();
            }
            // Reset so the next ramp, after a replay or a new alarm, starts quietly again.
            alarmKlaxon.rampVolume = (float) 0.1;
          }
          break;
        default:
          break;
      }
    }
  }
}
