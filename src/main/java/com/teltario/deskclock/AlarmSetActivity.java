/*
 * Edits one alarm that arrives in the launching intent and saves it when the user confirms.
 * onCreate reads the intent extras and puts off all view wiring until the first pre-draw of the
 * content frame. At that point initAllViews builds the wheel pickers, the seven repeat-day buttons
 * and the option rows, then registers the settings observers. onResume runs again on every return:
 * it rebuilds the circular time picker and resyncs the switches and summaries from the alarm.
 * Every control writes straight into the shared alarm object, and the three exclusive schedules
 * (specific dates, repeat days, holiday type) clear one another so that only one drives the hint
 * text. saveAlarm validates the alarm, applies the change, and then either returns a result or
 * reopens the DeskClock screen.
 */
package com.teltario.deskclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.teltario.commonresx.widget.AsusResxBottomButtonBar;
import com.teltario.deskclock.widget.DatePickerDialogFragment;
import com.teltario.deskclock.widget.HolidayTypeDialogFragment;
import com.teltario.deskclock.widget.MyNumberPicker;
import com.teltario.deskclock.widget.MyTimePicker;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.shawnlin.numberpicker.NumberPicker;

import app.alarm.util.ClockObserver;
import app.alarm.util.CtaDialogHelper;
import app.alarm.util.DeviceUtil;
import app.alarm.util.NotificationPermissionHelper;
import app.alarm.util.RingtoneUtils;
import analytics.Analytics;
import base.BaseActivity;
import app.theme.ThemeHelper;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as the listener for CtaDialogHelper agreements, for the circular picker's time changes
 * and for the bottom bar buttons. Button clicks are routed through onClick at the end of the
 * class.
 */
public class AlarmSetActivity extends BaseActivity implements CtaDialogHelper.MainAgreeListener, CtaDialogHelper.MediaAgreeListener, TimePicker.OnTimeChangedListener, View.OnClickListener {

    private static final String TAG = DeviceUtil.logPrefix + "AlarmSetActivity";

    /**
     * The ordinal of this enum is persisted under "alarm_set_picker_type". Reordering the
     * constants would therefore flip the choice that users have already stored.
     */
    private enum PickerType {
        NUMBER, CIRCLE
    }

    private final Activity activity = this;
    /**
     * Index of the button where the current drag began, or -1 when no drag is in progress. The
     * first updateRepeatDaysByTouch call of a gesture fixes it, and ACTION_UP or ACTION_CANCEL
     * resets it.
     */
    private int dragStartIndex = -1;
    /**
     * Calendar.SATURDAY is 7, which gives one button per weekday. updateRepeatDaysByTouch also
     * hard-codes 6 as the last button index, so both must stay in step.
     */
    private final int dayCount = Calendar.SATURDAY;
    private final CompoundButton[] dayButtons = new CompoundButton[dayCount];
    /**
     * Scratch calendar reused to derive AM or PM from alarm.hour. Only HOUR_OF_DAY is set before
     * AM_PM is read back.
     */
    private final Calendar calendar = Calendar.getInstance();

    private AlarmSetActivity.PickerType pickerType;
    private Alarm alarm;
    /**
     * Set from the "fromHandleApiCalls" extra. When true, saveAlarm treats the alarm as new and
     * finishes by starting DeskClock instead of returning a result.
     */
    private boolean fromApiCall;
    private boolean fromNotification;
    private String appName;
    private boolean is24HourFormat;
    /**
     * Whether the 12-hour wheels currently show AM. updatePickerValues, the AM/PM picker listener
     * and the switch back to number mode keep it in step with alarm.hour.
     */
    private boolean isAm;
    private MyNumberPicker hourPicker;
    private MyNumberPicker minutePicker;
    private MyNumberPicker amPmPicker;
    private MyTimePicker timePicker;
    private Switch vibrateSwitch;
    private Switch reportSwitch;
    private AlertDialog reportWarningDialog;
    private TextToSpeech tts;
    private TextView nextAlarmHint;
    /**
     * Copy of the repeat days taken at ACTION_DOWN. Buttons outside the dragged range are restored
     * from it, so dragging back over a day undoes that day's change.
     */
    private boolean[] touchStartDays;
    private float touchStartX;
    /**
     * Set only when the group editor returns a group different from the alarm's current one.
     * saveAlarm adds group extras to its result only in that case.
     */
    private boolean groupChanged;
    private boolean isAddMode;
    /**
     * Non-null only while registered. onResume registers it when holiday data is outdated, and
     * onDestroy releases it.
     */
    ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Created during field initialisation on the main thread. Its messages (the ringtone title and
     * the vibrate state) are therefore handled on the UI thread.
     */
    Handler handler = new ActivityHandler(this);
    private CtaDialogHelper permissionHelper;
    private AlertDialog ctaDialog;
    private ClockObserver globalSettingsObserver;
    private AsusResxBottomButtonBar bottomButtonBar;
    /**
     * Shared with the TTS engine. Only errors are logged; start and completion need no action.
     */
    private static final UtteranceProgressListener ttsProgressListener = new UtteranceProgressListener() {

        @Override
        public void onStart(String utteranceId) {
            // TextToSpeech callback goes here, Do nothing.
        }

        @Override
        public void onError(String utteranceId) {
            Log.i(TAG, "UtteranceProgressListener onError");
        }

        @Override
        public void onDone(String utteranceId) {
            // TextToSpeech callback goes here, Do nothing.
        }
    };

    /**
     * Observer to monitor changes to the system 24 hour setting.
     */
    private final ContentObserver systemSettingsObserver = new ContentObserver(new Handler()) {
        // Both overloads re-read the 24-hour setting and reset the wheel ranges and selections.
        // registerObservers runs after initNumberPickers, so the pickers exist by the time a
        // change arrives.
        @Override
        public void onChange(boolean selfChange) {
            is24HourFormat = AlarmUtils.is24Hour(context);
            updatePickerValues();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            is24HourFormat = AlarmUtils.is24Hour(context);
            updatePickerValues();
        }
    };

    /**
     * When DeviceUtil.isCn() holds and the main CtaDialogHelper dialog has never been shown, that
     * dialog comes first. Otherwise the notification permission prompt is shown if needed.
     * onMainAgreed later shows the same prompt, so the two requests appear in sequence rather than
     * together.
     */
    private void requestRequiredPermissions() {
        if (DeviceUtil.isCn() && !CtaDialogHelper.isCtaMainDialogShown(this)) {
            permissionHelper.showMainDialog();
        } else if (NotificationPermissionHelper.needsPermissionPrompt(this)) {
            NotificationPermissionHelper.showPermissionDialog(this);
        }
    }

    /**
     * onCtaAgreed stores agreement as int 1 under "cta_network_dialog_agree". Any other value,
     * including the default 0, means not agreed. Opening the holiday type chooser and
     * showCtaDialog both check this first.
     */
    public static boolean isCtaAgreed(Context context) {
        SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(context);
        boolean agreed = prefs.getInt("cta_network_dialog_agree", 0) == 1;
        Log.d(TAG, "isCTANetworkDialogAgree: " + agreed);
        return agreed;
    }

    /**
     * Pads values to two digits in the default locale, so 5 shows as "05". Both the hour and the
     * minute wheels use it.
     */
    private final NumberPicker.Formatter twoDigitFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.getDefault(), "%02d", value);
        }
    };

    /**
     * firstDayOfWeek maps a button index to a day value, so index 0 is the locale's first weekday.
     * A checked button gets a theme-coloured stroke, theme-coloured text and style 1, which is
     * Typeface.BOLD. An unchecked button gets a stroke of colour 0 (transparent), the normal text
     * colour and normal style.
     */
    private void updateDayButton(CompoundButton day, int index, int[] firstDayOfWeek) {
        boolean checked = alarm.daysOfWeek.isSet(firstDayOfWeek[index]);
        day.setChecked(checked);
        ((GradientDrawable) day.getBackground()).setStroke(
                resources.getDimensionPixelSize(R.dimen.reset_button_background), checked ? themeHelper.getThemeColor() : 0);
        day.setTextColor(checked ? themeHelper.getThemeColor() : themeHelper.textColor);
        day.setTypeface(Typeface.SANS_SERIF , checked ? 1 : 0);
    }

    private void updateNextAlarmHint() {
        // nextAlarmHint stays null until initRepeatDays runs, so picker callbacks that fire
        // earlier are ignored here.
        if (nextAlarmHint == null) {
            return;
        }
        // Picks one summary in priority order: specific dates, then repeat days, then holiday
        // type, then the next one-time occurrence. The holiday name is indexed from
        // R.array.holiday_type by alarm.holidayType, so the array order must match the stored type
        // values. When holiday data is outdated, a notice from HolidayAlarmUtils replaces the
        // name.
        SpannableStringBuilder nextAlarmText;
        if (alarm.hasDates()) {
            nextAlarmText = SpannableStringBuilder.valueOf(getDateSummary());
        } else if (alarm.repeating) {
            nextAlarmText = SpannableStringBuilder.valueOf(getRepeatSummary());
        } else if (alarm.isHolidayAlarm()) {
            if (HolidayAlarmUtils.isHolidayDataOutdated(context)) {
                nextAlarmText = HolidayAlarmUtils.getOutdatedText(context, false);
            } else {
                String[] holidayTypeArray = getResources().getStringArray(R.array.holiday_type);
                nextAlarmText = SpannableStringBuilder.valueOf(holidayTypeArray[alarm.holidayType]);
            }
        } else {
            nextAlarmText = SpannableStringBuilder.valueOf(getNextAlarmText());
        }
        nextAlarmHint.setText(nextAlarmText);
    }

    private void initNumberPickers() {
        hourPicker = findViewById(R.id.hour_picker);
        minutePicker = findViewById(R.id.minute_picker);
        amPmPicker = findViewById(R.id.ampm_picker);

        // Ranges and initial selections are set from the alarm before any listener below is
        // attached.
        updatePickerValues();

        hourPicker.setInputTextView(findViewById(R.id.hour_picker_input));
        minutePicker.setInputTextView(findViewById(R.id.minute_picker_input));

        hourPicker.setNextNumberPicker(minutePicker);

        hourPicker.setOnScrollListener(new ScrollListener());
        minutePicker.setOnScrollListener(new ScrollListener());

        // Hour and AM/PM changes pass the displayed hour through to24HourValue, so alarm.hour
        // always holds 0–23. For example, 7 with PM selected stores 19.
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hourPicker.onValueChange();
                int newHour = to24HourValue(hourPicker.getSelectedValue(), is24HourFormat, isAm);
                alarm.hour = newHour;
                refreshNextAlarmHint();
            }
        });

        // Typed input applies the same conversion as scrolling, but it doesn't call
        // hourPicker.onValueChange().
        hourPicker.setOnUserInputValueListener(new MyNumberPicker.OnUserInputValueListener() {
            @Override
            public void onUserInputValue(MyNumberPicker picker, int oldVal, int newVal) {
                int newHour = to24HourValue(hourPicker.getSelectedValue(), is24HourFormat, isAm);
                alarm.hour = newHour;
                refreshNextAlarmHint();
            }
        });

        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                minutePicker.onValueChange();
                alarm.minutes = minutePicker.getSelectedValue();
                refreshNextAlarmHint();
            }
        });

        minutePicker.setOnUserInputValueListener(new MyNumberPicker.OnUserInputValueListener() {
            @Override
            public void onUserInputValue(MyNumberPicker picker, int oldVal, int newVal) {
                alarm.minutes = minutePicker.getSelectedValue();
                refreshNextAlarmHint();
            }
        });

        amPmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                amPmPicker.onValueChange();
                // Index 0 is the first of the DateFormatSymbols AM/PM strings, which is AM.
                isAm = newVal == 0;
                int newHour = to24HourValue(hourPicker.getSelectedValue(), is24HourFormat, isAm);
                alarm.hour = newHour;
                refreshNextAlarmHint();
            }
        });

        // The tip arrow is centred under the hour wheel once layout has given it a width. The
        // listener removes itself after its first pass, even if the width was still 0 and nothing
        // was moved.
        if (MyNumberPicker.Tip.isTipNeedToShow()) {
            View close = findViewById(R.id.tip_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyNumberPicker.Tip.dismissTip(true);
                }
            });

            final View triangle = findViewById(R.id.tip_triangle);
            triangle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (triangle.getWidth() != 0) {
                        final View hourPickerLayout = findViewById(R.id.hour_picker_layout);
                        float offset = hourPicker.getWidth() / 2 - triangle.getWidth() / 2;
                        triangle.setX(hourPickerLayout.getX() + offset);
                    }

                    triangle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        // Copies the current alarm time into the circular picker, shows it and persists the
        // choice. The tip is dismissed because it belongs to number mode.
        ImageView switchToC = findViewById(R.id.picker_switch_to_c);
        switchToC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.number_picker).setVisibility(View.GONE);
                findViewById(R.id.circle_picker).setVisibility(View.VISIBLE);
                timePicker.setHour(alarm.hour);
                timePicker.setMinute(alarm.minutes);
                PrefsUtil.getDefaultSharedPreferences(v.getContext()).edit().putInt("alarm_set_picker_type", PickerType.CIRCLE.ordinal())
                        .apply();
                pickerType = PickerType.CIRCLE;
                MyNumberPicker.Tip.dismissTip(false);
            }
        });

        // isAm is re-derived from alarm.hour, because the circular picker may have changed the
        // time. For example, 15:20 in 12-hour mode selects 3, 20 and PM.
        ImageView switchToN = findViewById(R.id.picker_switch_to_n);
        switchToN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.number_picker).setVisibility(View.VISIBLE);
                findViewById(R.id.circle_picker).setVisibility(View.GONE);
                calendar.set(Calendar.HOUR_OF_DAY, alarm.hour);
                isAm = calendar.get(Calendar.AM_PM) == Calendar.AM;
                hourPicker.setSelectedValue(is24HourFormat || isAm ? alarm.hour : alarm.hour - 12);
                minutePicker.setSelectedValue(alarm.minutes);
                amPmPicker.setSelectedValue(isAm ? 0 : 1);
                PrefsUtil.getDefaultSharedPreferences(v.getContext()).edit().putInt("alarm_set_picker_type", PickerType.NUMBER.ordinal())
                        .apply();
                pickerType = PickerType.NUMBER;
                MyNumberPicker.Tip.refreshTipVisibility();
            }
        });

        // Any stored value other than NUMBER's ordinal, including unknown ones, falls back to
        // CIRCLE.
        pickerType = PrefsUtil.getDefaultSharedPreferences(this).getInt("alarm_set_picker_type", PickerType.NUMBER.ordinal()) == PickerType.NUMBER.ordinal() ? PickerType.NUMBER : PickerType.CIRCLE;
        if (pickerType == PickerType.NUMBER) {
            findViewById(R.id.number_picker).setVisibility(View.VISIBLE);
            findViewById(R.id.circle_picker).setVisibility(View.GONE);
        } else {
            findViewById(R.id.number_picker).setVisibility(View.GONE);
            findViewById(R.id.circle_picker).setVisibility(View.VISIBLE);
        }
        // Both cover views get the background colour at 75% alpha.
        findViewById(R.id.cover_top).setBackgroundColor(
                ThemeHelper.adjustAlpha(ThemeHelper.getBackgroundColor(), 0.75f));
        findViewById(R.id.cover_bottom).setBackgroundColor(
                ThemeHelper.adjustAlpha(ThemeHelper.getBackgroundColor(), 0.75f));

        if (pickerType == PickerType.NUMBER) {
            MyNumberPicker.Tip.refreshTipVisibility();
        }
    }

    /**
     * Builds the buttons in display order starting from the locale's first weekday and labels them
     * from Alarm.getShortDayNames through the same mapping. dayButtons keeps that order, which the
     * touch hit-testing relies on.
     */
    private void initRepeatDays() {
        LinearLayout repeatDaysLayout = findViewById(R.id.repeat_days);

        nextAlarmHint = findViewById(R.id.next_alarm_hint);
        String[] dayArray = Alarm.getShortDayNames();
        final int[] firstDayOfWeek = HolidayAlarmUtils.getFirstDayOfWeekArray();

        for (int i = 0; i < dayCount; i++) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.day_button, repeatDaysLayout, false);
            CompoundButton dayBtn = itemView.findViewById(R.id.day_button_box);
            dayBtn.setText(dayArray[firstDayOfWeek[i]]);
            repeatDaysLayout.addView(itemView);
            dayButtons[i] = dayBtn;

            updateDayButton(dayBtn, i, firstDayOfWeek);
        }

        // The whole row takes the touches, so a tap or a drag across several buttons toggles days.
        // Parent interception is turned off for the gesture so that an enclosing scroller can't
        // take a horizontal drag. Returning true consumes every event. Dates and holiday type are
        // cleared because repeat days exclude them.
        repeatDaysLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final float x = event.getX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        // The snapshot has to come before the first update, because
                        // updateRepeatDaysByTouch overwrites alarm.daysOfWeek and measures against
                        // this original state.
                        touchStartDays = alarm.daysOfWeek.getBooleanArray();
                        touchStartX = x;
                        updateRepeatDaysByTouch(touchStartX);
                        clearSelectedDates();
                        clearHolidayType();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateRepeatDaysByTouch(x);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        clearSelectedDates();
                        clearHolidayType();
                        updateRepeatDaysByTouch(x);
                        dragStartIndex = -1;
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return true;
            }
        });

        ImageView datePicker = findViewById(R.id.datepicker);
        // The dialog starts from the current dates, and its result comes back through
        // onDatesSelected.
        datePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialogFragment fragment = DatePickerDialogFragment.newInstance(alarm.dates);
                fragment.show(getFragmentManager(), "datepicker");
            }
        });

        updateNextAlarmHint();
    }

    private void initOptionViews() {
        View holidayAlarmTypeLayout = findViewById(R.id.holiday_alarm_layout);
        // Without stored agreement, showCtaDialog runs first, and either of its buttons then opens
        // the holiday chooser. The chooser's result arrives in onHolidayTypeSelected.
        if (HolidayAlarmUtils.isHolidaySupported()) {
            holidayAlarmTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCtaAgreed(context)) {
                        HolidayTypeDialogFragment holidayDialog = HolidayTypeDialogFragment.newInstance(alarm.holidayType);
                        holidayDialog.show(getFragmentManager(), "holiday_type");
                    } else {
                        showCtaDialog();
                    }
                }
            });
        } else {
            holidayAlarmTypeLayout.setVisibility(View.GONE);
        }

        View labelLayout = findViewById(R.id.label_layout);
        labelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                // Looks the dialog up by tag so that repeated taps don't stack a second label
                // dialog. The result arrives through updateLabel.
                LabelDialogFragment d = (LabelDialogFragment) fragmentManager.findFragmentByTag("label_dialog");
                if (d == null) {
                    d = LabelDialogFragment.newInstance(alarm, alarm.label);
                    d.show(fragmentManager, "label_dialog");
                }
            }
        });

        reportSwitch = findViewById(R.id.report_switch);
        reportSwitch.setOnCheckedChangeListener(reportSwitchListener);
        View reportLayout = findViewById(R.id.report_layout);
        // Tapping the row only flips the switch. reportSwitchListener makes the actual change, so
        // the row and the switch follow the same rules.
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSwitch.setChecked(!alarm.report);
            }
        });

        // The TTS engine exists only when DeviceUtil.isNotCn() holds. Otherwise report is forced
        // off and its row hidden, which leaves speakReport without an engine. Language and the
        // progress listener are applied only after a successful init.
        if (DeviceUtil.isNotCn()) {
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        tts.setLanguage(Locale.getDefault());
                        tts.setOnUtteranceProgressListener(ttsProgressListener);
                    } else {
                        Log.i(TAG, "TTS init failed, " + status);
                    }
                }
            });
        } else {
            alarm.report = false;
            reportLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.ringtone_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When DeviceUtil.isCn() holds and media agreement is missing, the media dialog is
                // shown instead. onMediaAgreed later launches the same picker with request code 1,
                // which onActivityResult handles.
                if (DeviceUtil.isCn() && permissionHelper != null
                        && !CtaDialogHelper.isCtaMediaDialogAgreed(context)) {
                    permissionHelper.showMediaDialog();
                } else {
                    startActivityForResult(RingtoneUtils.createRingtonePickerIntent(activity, alarm.alert),
                            1);
                }
            }
        });

        // Works like the report row: the row toggles the switch, and vibrateSwitchListener updates
        // the alarm.
        vibrateSwitch = findViewById(R.id.vibrate_switch);
        vibrateSwitch.setOnCheckedChangeListener(vibrateSwitchListener);
        findViewById(R.id.vibrate_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateSwitch.setChecked(!alarm.vibrate);
            }
        });

        View groupLayout = findViewById(R.id.group_layout);
        groupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The group editor receives the current groupId and is launched with request code
                // 2. onActivityResult reads the chosen group back.
                Intent i = new Intent(activity, AlarmGroupEditActivity.class);
                i.putExtra("ALARM_GROUP", alarm.groupId);
                startActivityForResult(i, 2);
            }
        });
    }

    /**
     * Runs once, from the first pre-draw. Observers are registered last so that
     * systemSettingsObserver never finds the wheels unset. initRepeatDays assigns nextAlarmHint,
     * which the picker callbacks reach through refreshNextAlarmHint.
     */
    private void initAllViews() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getString(R.string.set_alarm));
        setupToolbar(mToolbar);
        setupBottomButtonBar(bottomButtonBar, this);

        initNumberPickers();

        initRepeatDays();

        initOptionViews();

        requestRequiredPermissions();

        registerObservers();
    }

    /**
     * Does nothing without a network connection or an engine. Otherwise it queues the greeting on
     * the alarm stream at volume 0, so nothing is audible. A fixed utterance id is reused for
     * every call.
     */
    private void speakReport() {
        if (!DeviceUtil.isNetworkConnected(this)) {
            return;
        }
        if (tts != null) {
            Bundle params = new Bundle();
            final String utteranceId = "REPORT_UTTERANCE_ID";
            params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_ALARM);
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 0.0F);
            tts.speak(getString(R.string.good_morning), TextToSpeech.QUEUE_ADD, params, utteranceId);
        }
    }

    /**
     * Forwards the scroll state to MyNumberPicker.myOnScroll. It is attached only to the hour and
     * minute wheels, which are MyNumberPicker instances, so the cast holds.
     */
    private static class ScrollListener implements NumberPicker.OnScrollListener {

        @Override
        public void onScrollStateChange(NumberPicker view, int n) {
            ((MyNumberPicker) view).myOnScroll(n);
        }
    }

    /**
     * Returns at once if agreement is already stored. Any earlier instance is dismissed first, so
     * only one dialog shows. The dialog can't be cancelled, so one of its buttons must be pressed.
     * The editor is passed to onCtaAgreed, which records the agreement.
     */
    private void showCtaDialog() {
        if (isCtaAgreed(context)){
            return;
        }
        dismissCtaDialog();
        SharedPreferences.Editor editor = PrefsUtil.getDefaultSharedPreferences(context).edit();
        ctaDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.cta_title)
                .setView(R.layout.cta_network_dialog_layout)
                .setCancelable(false)
                .setPositiveButton(R.string.cta_btn_next, (dialog, which) -> {
                    onCtaAgreed(editor, dialog, which);
                })
                .setNegativeButton(R.string.cta_btn_disagree, (dialog, which) -> {
                    onCtaDisagreed(dialog, which);
                })
                .create();
        ctaDialog.show();
        // The message view exists only after show(), so the privacy text is set afterwards.
        // LinkMovementMethod makes its links clickable.
        TextView tv1 = ctaDialog.findViewById(R.id.msg_item1);
        if (tv1 != null) {
            tv1.setText(CtaDialogHelper.buildPrivacyText(context, (String) tv1.getText()));
            tv1.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Persists the agreement, then runs checkHolidayData before opening the holiday chooser.
     */
    private void onCtaAgreed(SharedPreferences.Editor editor, DialogInterface dialog, int id) {
        editor.putInt("cta_network_dialog_agree", 1).apply();
        dialog.dismiss();
        HolidayAlarmUtils.checkHolidayData(this);
        HolidayTypeDialogFragment dialogFragment = HolidayTypeDialogFragment.newInstance(alarm.holidayType);
        dialogFragment.show(getFragmentManager(), "holiday_type");
    }

    /**
     * Disagreeing still opens the chooser, but stores nothing and skips checkHolidayData. The
     * dialog therefore appears again on the next tap of the holiday row.
     */
    private void onCtaDisagreed(DialogInterface dialog, int id) {
        dialog.dismiss();
        HolidayTypeDialogFragment dialogFragment = HolidayTypeDialogFragment.newInstance(alarm.holidayType);
        dialogFragment.show(getFragmentManager(), "holiday_type");
    }

    /**
     * Shown when report is switched on without the "prefs_allow_download_voice_data" pref.
     * alarm.report becomes true only on OK. Ticking the skip box stores the pref, so later toggles
     * and saveAlarm speak directly. Cancel or back unchecks the switch. reportSwitchListener then
     * sees isChecked equal to alarm.report (false) and does nothing.
     */
    private void showReportWarningDialog() {
        final SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(this);
        View checkbox = View.inflate(this, R.layout.alarm_report_warning, null);
        final CheckBox skipCheckBox = (CheckBox) checkbox.findViewById(R.id.skip);
        reportWarningDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alarm_report_download_voice_data_dialog_title).setView(checkbox)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (skipCheckBox.isChecked()) {
                            prefs.edit().putBoolean("prefs_allow_download_voice_data", true).apply();
                        }
                        alarm.report = true;
                        speakReport();
                        Analytics.logSettingChanged(String.valueOf(alarm.report), "[AlarmSettings] Alam report");
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (reportSwitch == null) {
                            reportSwitch = findViewById(R.id.report_switch);
                        }
                        reportSwitch.setChecked(false);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (reportSwitch == null) {
                            reportSwitch = findViewById(R.id.report_switch);
                        }
                        reportSwitch.setChecked(false);
                    }
                }).create();
        reportWarningDialog.show();
    }

    private void registerNetworkCallback() {
        // The guard means repeated onResume calls register at most one callback.
        if (networkCallback == null) {
            networkCallback = HolidayAlarmUtils.createNetworkCallback(context);
            HolidayAlarmUtils.registerNetworkCallback(context, networkCallback);
        }
    }

    private void releaseNetworkCallback() {
        // Clearing the field lets a later onResume register again.
        if (networkCallback != null) {
            HolidayAlarmUtils.unregisterNetworkCallback(context, networkCallback);
            networkCallback = null;
        }
    }

    /**
     * Watches all of Settings.System, descendants included, for the 24-hour setting. It also
     * watches Settings.Global through a ClockObserver that shares this activity's handler.
     */
    private void registerObservers() {
        final ContentResolver resolver = this.getContentResolver();
        resolver.registerContentObserver(Settings.System.CONTENT_URI, true, systemSettingsObserver);

        globalSettingsObserver = new ClockObserver(handler);
        resolver.registerContentObserver(Settings.Global.CONTENT_URI, true, globalSettingsObserver);
    }

    /**
     * Must pair with registerObservers, because both observers hold a reference back to this
     * activity.
     */
    private void unregisterObservers() {
        final ContentResolver resolver = this.getContentResolver();
        resolver.unregisterContentObserver(systemSettingsObserver);
        if (globalSettingsObserver != null) {
            resolver.unregisterContentObserver(globalSettingsObserver);
        }
    }

    /**
     * The hint is recomputed on hour or minute changes only when alarm.isOneTime() is true.
     */
    private void refreshNextAlarmHint() {
        if (alarm.isOneTime()) {
            updateNextAlarmHint();
        }
    }

    /**
     * The hour wheel spans 0–23 or 1–12, minutes 0–59, and AM/PM uses the locale's symbols. For
     * example, alarm.hour 15 in 12-hour mode gives isAm false, hour 3 and AM/PM index 1. In
     * 24-hour mode the hour wheel shows 15 and the AM/PM wheel is hidden.
     */
    private void updatePickerValues() {
        hourPicker.setMinValue(is24HourFormat ? 0 : 1);
        hourPicker.setMaxValue(is24HourFormat ? 23 : 12);
        hourPicker.setFormatter(twoDigitFormatter);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(twoDigitFormatter);

        DateFormatSymbols amPmSymbols = new DateFormatSymbols();
        String[] amPm = amPmSymbols.getAmPmStrings();
        amPmPicker.setMinValue(0);
        amPmPicker.setMaxValue(amPm.length - 1);
        amPmPicker.setDisplayedValues(amPm);

        calendar.set(Calendar.HOUR_OF_DAY, alarm.hour);
        isAm = calendar.get(Calendar.AM_PM) == Calendar.AM;

        hourPicker.setSelectedValue(is24HourFormat || isAm ? alarm.hour : alarm.hour - 12);
        minutePicker.setSelectedValue(alarm.minutes);
        amPmPicker.setSelectedValue(isAm ? 0 : 1);

        findViewById(R.id.ampm_picker)
                .setVisibility(is24HourFormat ? View.GONE : View.VISIBLE);
    }

    /**
     * x is relative to the row, while each button sits inside an inflated item view. Edges are
     * therefore the button's own bound plus its parent's left offset. The search starts at
     * dragStartIndex, or at 0 on the first call of a gesture.
     */
    private void updateRepeatDaysByTouch(float x) {
        // Walk from the drag start towards the finger to find the day button under it.
        int currentDragIndex = dragStartIndex == -1 ? 0 : dragStartIndex;
        int targetIndex = -1;
        // In left-to-right layout, moving left walks down and stops at the first button whose left
        // neighbour ends before the finger. Moving right walks up until the finger lies before the
        // next button's left edge. Indices 0 and 6 have no outer neighbour and test their own edge
        // instead.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            if (x < touchStartX) {
                for (int i = currentDragIndex; i >= 0; i--) {
                    if (i != 0) {
                        if (x >= dayButtons[i - 1].getRight()
                                + ((View) dayButtons[i - 1].getParent()).getLeft()) {
                            targetIndex = i;
                            break;
                        }
                    } else if (x <= dayButtons[i].getRight()
                            + ((View) dayButtons[i].getParent()).getLeft()) {
                        targetIndex = i;
                    }
                }
            } else {
                for (int i = currentDragIndex; i < dayCount; i++) {
                    if (i != 6) {
                        if (x <= dayButtons[i + 1].getLeft()
                                + ((View) dayButtons[i + 1].getParent()).getLeft()) {
                            targetIndex = i;
                            break;
                        }
                    } else if (x >= dayButtons[i].getLeft()
                            + ((View) dayButtons[i].getParent()).getLeft()) {
                        targetIndex = i;
                    }
                }
            }
        } else if (x <= touchStartX) {
            for (int i = currentDragIndex; i < dayCount; i++) {
                if (i != 6) {
                    if (x >= dayButtons[i + 1].getRight()
                            + ((View) dayButtons[i + 1].getParent()).getLeft()) {
                        targetIndex = i;
                        break;
                    }
                } else if (x <= dayButtons[i].getRight()
                        + ((View) dayButtons[i].getParent()).getLeft()) {
                    targetIndex = i;
                }
            }
        } else {
            for (int i = currentDragIndex; i >= 0; i--) {
                if (i != 0) {
                    if (x <= dayButtons[i - 1].getLeft()
                            + ((View) dayButtons[i - 1].getParent()).getLeft()) {
                        targetIndex = i;
                        break;
                    }
                } else if (x >= dayButtons[i].getLeft()
                        + ((View) dayButtons[i].getParent()).getLeft()) {
                    targetIndex = i;
                }
            }
        }

        // The first call of a gesture fixes the start index; later moves only change targetIndex.
        if (dragStartIndex == -1) {
            dragStartIndex = targetIndex;
        }

        // Every button between the start and the current target takes the opposite of the start
        // button's original state, and all others revert to the snapshot. For example, starting on
        // an unchecked index 2 and dragging to 4 checks 2, 3 and 4. Dragging back to 3 returns 4
        // to its original state.
        List<Integer> selectedRange = new ArrayList<>();
        int start = Math.min(dragStartIndex, targetIndex);
        int end = Math.max(dragStartIndex, targetIndex);
        for (int i = start; i <= end; i++) {
            selectedRange.add(i);
        }
        int[] firstDayOfWeek = HolidayAlarmUtils.getFirstDayOfWeekArray();
        for (int i = 0; i < dayCount; i++) {
            boolean isSelected;
            if (selectedRange.contains(i)) {
                isSelected = !touchStartDays[dragStartIndex];
            } else {
                isSelected = touchStartDays[i];
            }
            alarm.daysOfWeek.setDay(firstDayOfWeek[i], isSelected);
            updateDayButton(dayButtons[i], i, firstDayOfWeek);
        }

        // The alarm counts as repeating exactly when at least one day bit is set.
        alarm.repeating = alarm.daysOfWeek.getCoded() != 0;
        updateNextAlarmHint();
    }

    private void updateVibrateEnabled() {
        // A Settings.Global "low_power" value of 1 shows the vibrate summary and disables the row.
        // This is called from onResume and from handler message 1000.
        if (android.provider.Settings.Global.getInt(activity.getContentResolver(),
                "low_power", 0) == 1) {
            findViewById(R.id.vibrate_summary).setVisibility(View.VISIBLE);
            findViewById(R.id.vibrate_layout).setEnabled(false);
        } else {
            findViewById(R.id.vibrate_summary).setVisibility(View.GONE);
            findViewById(R.id.vibrate_layout).setEnabled(true);
        }
    }

    /**
     * Converts a 12-hour display value to 0–23: 12 AM → 0, 12 PM → 12, 7 AM → 7, 7 PM → 19. In
     * 24-hour mode the value is returned unchanged.
     */
    public static int to24HourValue(int value, boolean is24Hour, boolean isAm) {
        if (is24Hour) {
            return value;
        }
        if (value == 12) {
            return isAm ? 0 : 12;
        }
        return isAm ? value : value + 12;
    }

    /**
     * Returns the hour stored by saveDefaultAlarmTime, or the current hour in the default time
     * zone when none is stored.
     */
    public static int getDefaultHour(Context ctx) {
        SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(ctx);
        Calendar today = Calendar.getInstance();
        today.setTimeZone(TimeZone.getDefault());
        return prefs
                .getInt("prefs_alarm_default_hr", today.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * Same as getDefaultHour, for minutes.
     */
    public static int getDefaultMinute(Context ctx) {
        SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(ctx);
        Calendar today = Calendar.getInstance();
        today.setTimeZone(TimeZone.getDefault());
        return prefs.getInt("prefs_alarm_default_min",
                today.get(Calendar.MINUTE));
    }

    /**
     * Two separate asynchronous edits. saveAlarm writes them so the next alarm can start from this
     * time.
     */
    public static void saveDefaultAlarmTime(Context ctx, int hour, int min) {
        final SharedPreferences prefs = PrefsUtil.getDefaultSharedPreferences(ctx);
        prefs.edit().putInt("prefs_alarm_default_hr", hour).apply();
        prefs.edit().putInt("prefs_alarm_default_min", min).apply();
    }

    private void saveAlarm() {
        // If checkExpiredAlarmDates reports the dates invalid, a dialog is shown and nothing is
        // saved.
        if (isAlarmInvalid()) {
            new AlertDialog.Builder(context)
                    .setTitle(resources.getString(R.string.date_alarm_invalid_title))
                    .setMessage(resources.getString(R.string.date_alarm_invalid_content))
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
            return;
        }
        final boolean allowDownloadVoiceData = PrefsUtil.getDefaultSharedPreferences(this)
                .getBoolean("prefs_allow_download_voice_data", false);
        // Speaks only when the voice-data pref already allows it; otherwise no dialog is raised at
        // save time.
        if (alarm.report && allowDownloadVoiceData) {
            speakReport();
        }
        // Saving always enables the alarm and clears its skip-next fields. The third argument to
        // applyAlarmChange is true for a newly added alarm or an API launch.
        alarm.enabled = true;
        AlarmUtils.resetSkipNextFields(alarm);
        saveDefaultAlarmTime(context, alarm.hour, alarm.minutes);
        AlarmFragment fragment = new AlarmFragment();
        fragment.applyAlarmChange(alarm, AlarmSetActivity.this, isAddMode || fromApiCall);
        // The normal path returns RESULT_OK. Group extras are included only after a group change,
        // and alarm_id only for a non-zero group. The API path finishes without animation and
        // opens DeskClock on tab 0 with CLEAR_TOP.
        if (!fromApiCall) {
            Intent i = new Intent();
            if (groupChanged) {
                i.putExtra("group_id", alarm.groupId);
                if (alarm.groupId != 0) {
                    i.putExtra("alarm_id", alarm.id);
                }
            }
            setResult(RESULT_OK, i);
            finish();
        } else {
            if (fromNotification){
                Analytics.logNotificationAlarm(true, appName);
            }
            finish();
            overridePendingTransition(0, 0);
            startActivity(
                    new Intent(this, DeskClock.class)
                            .putExtra("deskclock.select.widget.tab", 0)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            );
        }
    }

    private void clearSelectedDates() {
        // An empty array means no specific dates, which hasDates reads as false.
        alarm.dates = new String[0];
    }

    /**
     * Resets only the visuals; resetRepeatDays also clears the alarm's day bits.
     */
    private void resetDayButtons() {
        for (int i = 0; i < dayCount; i++) {
            dayButtons[i].setChecked(false);
            ((GradientDrawable) dayButtons[i].getBackground()).setStroke(
                    resources.getDimensionPixelSize(R.dimen.reset_button_background), 0);
            dayButtons[i].setTextColor(themeHelper.textColor);
            dayButtons[i].setTypeface(Typeface.SANS_SERIF , Typeface.NORMAL);
        }
    }

    private void clearHolidayType() {
        // 0 is the value onHolidayTypeSelected treats as no holiday type.
        alarm.holidayType = 0;
    }

    private void resetRepeatDays() {
        resetDayButtons();
        alarm.daysOfWeek = new Alarm.DateFormatStyle(0);
        alarm.repeating = false;
    }

    /**
     * Formats only the first date; ", ... " signals that more dates follow.
     */
    private String getDateSummary() {
        StringBuilder repeat = new StringBuilder();
        String dateString = HolidayAlarmUtils.formatRelativeDate(resources, alarm.getSpecificDate(0), Alarm.DayNameStyle.LONG);
        repeat.append(dateString);
        if (alarm.hasMultipleDates()) {
            repeat.append(", ... ");
        }

        return repeat.toString();
    }

    /**
     * Builds today at the alarm's hour and minute, keeping now's seconds and milliseconds. If that
     * is not after now, it moves to tomorrow. For example, at 14:30 an alarm for 07:00 gives
     * tomorrow 07:00. An alarm for 14:30 equals now, so it also moves to tomorrow.
     */
    private long getNextAlarmTimeMillis() {
        final Calendar now = Calendar.getInstance();
        final Calendar alarmDate = Calendar.getInstance();
        alarmDate.setTimeInMillis(now.getTimeInMillis());
        alarmDate.set(Calendar.HOUR_OF_DAY, alarm.hour);
        alarmDate.set(Calendar.MINUTE, alarm.minutes);

        if (alarmDate.getTimeInMillis() <= now.getTimeInMillis()) {
            alarmDate.add(Calendar.DAY_OF_YEAR, 1);
        }

        return alarmDate.getTimeInMillis();
    }

    private String getNextAlarmText() {
        final long timeUntil = getNextAlarmTimeMillis();
        return HolidayAlarmUtils.formatRelativeDate(resources, timeUntil, Alarm.DayNameStyle.LONG);
    }

    private String getRepeatSummary() {
        return alarm.daysOfWeek.toString(context, Alarm.DateFormatStyle.LengthStyle.SHORT);
    }

    private boolean isAlarmInvalid() {
        // True means the alarm's dates are not acceptable for saving.
        return AlarmUtils.checkExpiredAlarmDates(alarm, false, false, context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style is applied before setContentView so that the inflated time picker picks it up.
        // alarm_set_activity is inflated into content_frame of the one-hand layout.
        context.getTheme().applyStyle(R.style.MyTimepicker, true);
        setContentView(R.layout.one_hand_edit_layout);
        permissionHelper = new CtaDialogHelper(this);

        CollapsingToolbarLayout mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        LayoutInflater mInflater = activity.getLayoutInflater();
        mInflater.inflate(R.layout.alarm_set_activity, (ViewGroup) (findViewById(R.id.content_frame)) , true);
        mCollapsingToolbarLayout.setTitle(getResources().getString(
                R.string.set_alarm));

        // Reads the mode flags. appName is used only for analytics when a notification-launched
        // alarm is saved.
        Bundle extras = getIntent().getExtras();
        isAddMode = extras.getBoolean("isAdd");
        fromApiCall = extras.getBoolean("fromHandleApiCalls");
        fromNotification = extras.getBoolean("isNotifAlarm");
        appName = getIntent().getExtras().getString("appName", "");

        alarm = getIntent().getParcelableExtra("ALARM");
        // An id of -1 is replaced with an unused id, so a new alarm has one before it is saved.
        alarm.id = alarm.id == -1 ? AlarmUtils.findUnusedId(context.getContentResolver()) : alarm.id;
        is24HourFormat = AlarmUtils.is24Hour(this.context);
        bottomButtonBar = findViewById(R.id.bottom_button_bar);

        final View contentFrame = findViewById(R.id.content_frame);
        // The listener removes itself first, so initAllViews runs exactly once. onResume runs
        // before this first draw, which is why it looks up the switches itself instead of relying
        // on fields set here.
        contentFrame.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                contentFrame.getViewTreeObserver().removeOnPreDrawListener(this);
                initAllViews();
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when the layout has no bottom bar; otherwise done and cancel
        // arrive through onClick.
        if (bottomButtonBar == null) {
            getMenuInflater().inflate(R.menu.alarm_edit_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Tears down what initAllViews and onResume set up: observers, the TTS engine, open
        // dialogs and the network callback.
        unregisterObservers();

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        if (reportWarningDialog != null && reportWarningDialog.isShowing()) {
            reportWarningDialog.dismiss();
        }

        if (permissionHelper != null) {
            permissionHelper.dismissMainDialog();
            permissionHelper.dismissMediaDialog();
        }

        if (ctaDialog != null) {
            dismissCtaDialog();
        }
        releaseNetworkCallback();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home leaves without saving; done saves and may finish.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.menu_item_done) {
            saveAlarm();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The number-mode tip is hidden whenever the screen loses focus.
        MyNumberPicker.Tip.dismissTip(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult, requestCode = " + requestCode);
        // A first result of 0 equals PackageManager.PERMISSION_GRANTED. The outcome is stored
        // through NotificationPermissionHelper.
        if (requestCode == 100 && grantResults.length != 0) {
            NotificationPermissionHelper.savePermissionValue(this, grantResults[0] == 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (HolidayAlarmUtils.isHolidaySupported() && HolidayAlarmUtils.isHolidayDataOutdated(context)) {
            registerNetworkCallback();
        }

        // Replaces the layout's time picker with a fresh MyTimePicker on every resume, keeping its
        // id and layout params. The new instance reflects the current time format and alarm time,
        // and the timePicker field now points at it for the switch to circular mode.
        View timePickerView = findViewById(R.id.timepicker);
        ViewGroup parent = (ViewGroup) timePickerView.getParent();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) timePickerView.getLayoutParams();
        parent.removeView(timePickerView);
        timePicker = new MyTimePicker(context);
        timePicker.setLayoutParams(params);
        timePicker.setId(timePickerView.getId());
        timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        timePicker.setHour(alarm.hour);
        timePicker.setMinute(alarm.minutes);
        timePicker.adjustFor12HourLayout();
        timePicker.setOnTimeChangedListener(this);
        parent.addView(timePicker);

        TextView labelSummary = findViewById(R.id.label_summary);
        labelSummary.setText(TextUtils.isEmpty(alarm.label) ? getString(R.string.alarm_label_summary) : alarm.label);

        if (reportSwitch == null) {
            reportSwitch = findViewById(R.id.report_switch);
        }
        // The listener is detached while syncing, so restoring the state neither logs analytics
        // nor opens the warning dialog.
        reportSwitch.setOnCheckedChangeListener(null);
        reportSwitch.setChecked(alarm.report);
        reportSwitch.setOnCheckedChangeListener(reportSwitchListener);
        if (reportWarningDialog != null && reportWarningDialog.isShowing()) {
            reportWarningDialog.dismiss();
        }

        // The ringtone title is looked up off the UI thread, and the result arrives as handler
        // message 0x01.
        new Thread(() -> updateRingtoneTitleAsync()).start();

        if (vibrateSwitch == null) {
            vibrateSwitch = findViewById(R.id.vibrate_switch);
        }
        vibrateSwitch.setOnCheckedChangeListener(null);
        vibrateSwitch.setChecked(alarm.vibrate);
        vibrateSwitch.setOnCheckedChangeListener(vibrateSwitchListener);
        updateVibrateEnabled();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without a vibrator don't show the vibrate row at all.
        if (null != vibrator && !vibrator.hasVibrator()) {
            findViewById(R.id.vibrate_layout).setVisibility(View.GONE);
        }

        TextView groupSummary = findViewById(R.id.group_summary);
        AlarmGroup group = AlarmGroupStore.getGroup(this, alarm.groupId);
        groupSummary.setText(group != null ? group.getLabel() : getString(R.string.alarm_group_subtitle));

        // The row arrow icons appear only when DeviceUtil.isCnSku() holds.
        if (DeviceUtil.isCnSku()){
            findViewById(R.id.holiday_alarm_icon_go).setVisibility(View.VISIBLE);
            findViewById(R.id.label_icon_go).setVisibility(View.VISIBLE);
            findViewById(R.id.ringtone_icon_go).setVisibility(View.VISIBLE);
            findViewById(R.id.group_icon_go).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // The circular picker reports hour of day 0–23, which is stored directly without
        // conversion.
        timePicker.adjustFor12HourLayout();
        alarm.hour = hourOfDay;
        alarm.minutes = minute;
        refreshNextAlarmHint();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled: request code 2 comes from the group editor and 1
        // from the ringtone picker.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    int groupId = data.getIntExtra("ALARM_GROUP", 0);
                    TextView groupSummary = findViewById(R.id.group_summary);
                    AlarmGroup group = AlarmGroupStore.getGroup(this, groupId);
                    groupSummary.setText(group != null ? group.getLabel() : getString(R.string.alarm_group_subtitle));
                    if (groupId != alarm.groupId) {
                        groupChanged = true;
                        alarm.groupId = groupId;
                    }
                    break;
                case 1:
                    final String ringUri = data.getStringExtra("RINGURI");
                    Uri oldRingUri = alarm.alert;
                    // A null alert is compared as "silent", so picking silent again doesn't count
                    // as a change. A real change is also saved as the default ringtone under
                    // "ringtone_alarm".
                    String oldRingUriString = oldRingUri == null ? "silent"
                            : oldRingUri.toString();
                    if (!ringUri.equals(oldRingUriString)) {
                        RingtoneUtils.saveDefaultRingtone(context, "ringtone_alarm", ringUri);
                        alarm.alert = Uri.parse(ringUri);
                        Analytics.logSettingChanged((RingtoneUtils.isInternalRingtone(alarm.alert) ? "internal" : "external"), "[AlarmSettings] Ringtone");
                    }
                    break;
            }
        }
    }

    /**
     * Called by the date picker dialog. Non-empty dates clear repeat days and holiday type, while
     * an empty selection leaves them untouched. Validity is checked immediately, so a toast warns
     * before save.
     */
    public void onDatesSelected(String[] datesStr) {
        alarm.dates = datesStr;
        if (datesStr.length != 0) {
            resetRepeatDays();
            clearHolidayType();
        }
        updateNextAlarmHint();
        if (isAlarmInvalid()) {
            Toast.makeText(context, resources.getString(R.string.date_alarm_invalid_content),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by the holiday chooser. A non-zero type clears dates and repeat days; 0 only updates
     * the hint.
     */
    public void onHolidayTypeSelected(int type) {
        alarm.holidayType = type;
        if (type != 0) {
            clearSelectedDates();
            resetRepeatDays();
        }
        updateNextAlarmHint();
    }

    private void updateRingtoneTitleAsync() {
        // Runs on a worker thread and touches views only through the handler message.
        String ringtoneTitle = RingtoneUtils.getRingtoneTitle(context, alarm.alert);
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", ringtoneTitle);
        message.setData(bundle);
        message.what = 0x01;
        handler.sendMessage(message);
    }

    @Override
    public void onMainAgreed() {
        // Once the main agreement is given, the flow continues with the notification prompt.
        if (NotificationPermissionHelper.needsPermissionPrompt(this)) {
            NotificationPermissionHelper.showPermissionDialog(this);
        }
    }

    @Override
    public void onMediaAgreed() {
        // Once media access is agreed, the ringtone picker opens as it would have without the
        // prompt.
        startActivityForResult(RingtoneUtils.createRingtonePickerIntent(activity, alarm.alert), 1);
    }

    public void updateLabel(String label) {
        // Only a changed label updates the alarm, refreshes the summary and logs analytics. An
        // empty label shows the default summary text.
        if (!label.equals(alarm.label)) {
            alarm.label = label;
            TextView labelSummary = findViewById(R.id.label_summary);
            labelSummary.setText(TextUtils.isEmpty(label) ? getString(R.string.alarm_label_summary) : label);
            Analytics.logSettingChanged("label changed", "[AlarmSettings] Label");
        }
    }

    /**
     * Holds the activity weakly so that a pending message doesn't keep a destroyed activity alive;
     * messages are dropped once it is collected. This class never posts 1000 itself, and the cast
     * assumes the handler was built with an AlarmSetActivity.
     */
    static class ActivityHandler extends Handler {
        WeakReference activityRef;

        ActivityHandler(Activity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = (Activity) activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0x01:
                    String title = msg.getData().getString("TITLE");
                    ((TextView) activity.findViewById(R.id.ringtone_summary)).setText(title);
                    break;
                case 1000:
                    ((AlarmSetActivity) activity).updateVibrateEnabled();
                    break;
                default:
                    break;
            }
        }
    }

    public void dismissCtaDialog() {
        // Does nothing when no dialog exists or it is already hidden.
        if (ctaDialog != null && ctaDialog.isShowing()) {
            ctaDialog.dismiss();
        }
    }

    /**
     * Acts only when the switch disagrees with alarm.report, so programmatic syncing to the same
     * value is ignored. Turning report on speaks immediately if voice data is allowed. Otherwise
     * it opens the warning dialog without changing alarm.report.
     */
    private final CompoundButton.OnCheckedChangeListener reportSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked != alarm.report) {
                if (isChecked) {
                    if (PrefsUtil.getDefaultSharedPreferences(activity)
                            .getBoolean("prefs_allow_download_voice_data", false)) {
                        speakReport();
                        alarm.report = isChecked;
                        Analytics.logSettingChanged(String.valueOf(alarm.report), "[AlarmSettings] Alam report");
                    } else {
                        showReportWarningDialog();
                    }
                } else {
                    alarm.report = isChecked;
                    Analytics.logSettingChanged(String.valueOf(alarm.report), "[AlarmSettings] Alam report");
                }
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener vibrateSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The same guard as the report switch: matching values are ignored, and a change
            // updates the alarm and logs analytics.
            if (isChecked != alarm.vibrate) {
                alarm.vibrate = isChecked;
                Analytics.logSettingChanged(String.valueOf(alarm.vibrate), "[AlarmSettings] " + "Vibrate");
            }
        }
    };

    @Override
    public void finish() {
        // hide soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Every exit runs through here, including both saveAlarm paths, so the keyboard is hidden
        // and the picker type in use is logged.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        Analytics.logPickerType(pickerType.name());
        super.finish();
    }

    @Override
    public void onClick(View view) {
        // Handles the bottom bar's cancel and done buttons, mirroring onOptionsItemSelected.
        int id = view.getId();
        if (id == R.id.menu_item_cancel) {
            finish();
        } else if (id == R.id.menu_item_done) {
            saveAlarm();
        }
    }
}
