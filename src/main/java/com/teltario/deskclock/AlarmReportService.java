/*
 * Reads an alarm report aloud with text-to-speech on the alarm audio stream. A report start
 * requests transient audio focus, stores the notification text and a list of texts to speak, and
 * creates a TTS engine. Once initialized, the engine speaks an empty "prepare" utterance, and each
 * finished utterance chains the next through onDone: "prepare" leads to the first text as
 * "report1", and "report1" leads to the second text as "report2". The service stops itself after
 * the last text, on focus loss, screen off, the stop action, a TTS failure or task removal.
 * onDestroy shuts the engine down, abandons focus, cancels a notification and unregisters the
 * screen-off receiver.
 */
package com.teltario.deskclock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import app.alarm.util.DeviceUtil;

public class AlarmReportService extends Service {
    private static final String TAG = DeviceUtil.logPrefix + "AlarmReportService";
    private String reportText;
    /**
     * Raw list read from the intent. Index 0 is spoken as "report1" and index 1 as "report2".
     */
    private ArrayList speakingTexts;
    private TextToSpeech tts;
    /**
     * Shared parameters for every speak call, filled in onCreate with the alarm stream and full
     * engine volume.
     */
    private final Bundle speechParams = new Bundle();
    private AudioManager audioManager;
    private AudioFocusRequest focusRequest;
    private final AudioManager.OnAudioFocusChangeListener focusListener =
            focusChange -> handleFocusChange(focusChange);

    /**
     * Turning the screen off ends the report.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            Log.i(TAG, "onReceive " + action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                stopSelf();
            }
        }
    };

    private class AlarmReportSpeechListener extends UtteranceProgressListener {

        @Override
        public void onDone(String utteranceId) {
            Log.i(TAG, "UtteranceProgressListener onDone, utteranceId = " + utteranceId);
            // A one-text list ends after "report1", and a two-text list ends after "report2".
            if ((utteranceId.equals("report1") && speakingTexts.size() == 1) ||
                    utteranceId.equals("report2")) {
                stopSelf();
            } else {
                // For example, when "prepare" finishes, index 0 is spoken as "report1". When
                // "report1" finishes with two texts, index 1 is spoken as "report2".
                int speechTextPosition = utteranceId.equals("prepare") ? 0 : 1;
                String text = (String) speakingTexts.get(speechTextPosition);

                // Texts longer than the engine's input limit are cut to that limit rather than
                // rejected.
                if (text.length() > TextToSpeech.getMaxSpeechInputLength()) {
                    text = text.substring(0, TextToSpeech.getMaxSpeechInputLength());
                }
                // QUEUE_FLUSH drops anything still queued before this utterance.
                int result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, speechParams,
                        utteranceId.equals("prepare") ? "report1" : "report2");
                Log.i(TAG, "TTS speak result = " + result);
            }
        }

        @Override
        public void onStart(String utteranceId) {
            Log.i(TAG, "UtteranceProgressListener onStart, utteranceId = " + utteranceId);
            // The report notification appears when the first real text starts, not on the empty
            // "prepare" utterance.
            if (utteranceId.equals("report1")) {
                AlarmNotifier.showReportNotification(
                        AlarmReportService.this, reportText);
            }
        }

        @Override
        public void onStop(String utteranceId, boolean interrupted) {
            super.onStop(utteranceId, interrupted);
            Log.i(TAG, "UtteranceProgressListener onStop, utteranceId = " + utteranceId);
            // Any stop or interruption of speech ends the service.
            stopSelf();
        }

        @Override
        public void onError(String utteranceId) {
            Log.i(TAG, "UtteranceProgressListener onError, utteranceId = " + utteranceId);
            showVoiceDataUnavailableToast();
            stopSelf();
        }

        @Override
        public void onError(String utteranceId, int errorCode) {
            Log.i(TAG, "UtteranceProgressListener onError, utteranceId = " + utteranceId
                    + ", error: " + errorCode);
            showVoiceDataUnavailableToast();
            stopSelf();
        }
    }

    private void releaseAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocusRequest(focusRequest);
        }
    }

    private void initTts() {
        // An engine from an earlier start is shut down before a new one replaces it.
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setOnUtteranceProgressListener(new AlarmReportSpeechListener());
                    tts.setLanguage(Locale.getDefault());
                    // The empty utterance only primes the engine so that its onDone starts the
                    // real chain.
                    tts.speak("", TextToSpeech.QUEUE_FLUSH,
                            speechParams, "prepare");
                } else {
                    Log.i(TAG, "TTS init failed, " + status);
                    stopSelf();
                }
            }
        });
    }

    private boolean isInCall() {
        // Calls, VoIP and a ringing phone all count as busy.
        return audioManager.getMode() == AudioManager.MODE_IN_CALL ||
                audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION ||
                audioManager.getMode() == AudioManager.MODE_RINGTONE;
    }

    private void handleFocusChange(int focusChange) {
        Log.i(TAG, "onAudioFocusChange " + focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            stopSelf();
        }
    }

    private void requestAudioFocus() {
        if (audioManager != null) {
            audioManager.requestAudioFocus(focusRequest);
        }
    }

    /**
     * The TTS callback thread has no Looper, so the toast is posted to the main thread.
     */
    private void showVoiceDataUnavailableToast() {
        // The toast text depends on whether a network connection is present.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, DeviceUtil.isNetworkConnected(this) ?
                getString(R.string.alarm_report_voice_data_unavailable_with_network) :
                getString(R.string.alarm_report_voice_data_unavailable), Toast.LENGTH_LONG).show());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if (DeviceUtil.debug) {
            Log.i(TAG, "onCreate");
        }
        super.onCreate();
        speechParams.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_ALARM);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Transient focus with alarm-stream attributes; losing it, even transiently, stops the
        // service through handleFocusChange.
        focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_ALARM).build())
                .setOnAudioFocusChangeListener(focusListener).build();
        if (audioManager != null) {
            // Engine volume is relative to the alarm stream volume, so full engine volume makes
            // speech follow the alarm stream level.
            speechParams.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1f);
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Registered for the service's lifetime and unregistered in onDestroy.
        registerReceiver(screenOffReceiver, filter);
    }

    @Override
    public void onDestroy() {
        if (DeviceUtil.debug) {
            Log.i(TAG, "onDestroy");
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        releaseAudioFocus();
        AlarmNotifier.cancelNotification(this, 1073741823);
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) {
            Log.i(TAG, "onStartCommand, intent or action is null");
        } else {
            Log.i(TAG, "onStartCommand action = " + intent.getAction());
            switch (intent.getAction()) {
                case "com.teltario.deskclock.ALARM_REPORT":
                    requestAudioFocus();
                    if (isInCall()) {
                        stopSelf();
                    }

                    reportText = intent.getStringExtra("extra_report_notification_text");
                    speakingTexts = intent.getStringArrayListExtra("extra_report_speaking_text");
                    Log.i(TAG, "Report text = " + reportText);
                    // An empty or missing report text stops the service without creating an
                    // engine.
                    if (!TextUtils.isEmpty(reportText)) {
                        initTts();
                    } else {
                        stopSelf();
                    }
                    break;
                case "com.teltario.deskclock.ALARM_REPORT_STOP":
                    stopSelf();
                    break;
            }
        }
        // Not restarted by the system after being killed, so an interrupted report is not
        // replayed.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app's task away ends the report.
        stopSelf();
    }
}
