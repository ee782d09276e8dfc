/*
 * Shows an editor where the user sets a timer's duration, label and ringtone, then either starts
 * the timer at once or saves it and returns to DeskClock. initViews reads the intent. A "timerId"
 * extra loads an existing TimerObj from shared preferences. The value -1, or no extra at all,
 * builds a new one from the last used length and the default timer ringtone. The label dialog and
 * ringtone picker change only the in-memory timerObj, and refreshLabelAndRingtone redraws the two
 * text rows after each change and on every resume. The timer record itself is written only when
 * the start button or the done action accepts a non-zero duration.
 */
package com.teltario.deskclock.timer;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.teltario.commonresx.widget.AsusResxBottomButtonBar;
import com.teltario.deskclock.DeskClock;
import com.teltario.deskclock.LabelDialogFragment;
import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;
import com.teltario.deskclock.widget.MyNumberPicker;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import analytics.Analytics;
import base.BaseActivity;
import app.alarm.util.CtaDialogHelper;
import app.alarm.util.DeviceUtil;
import app.alarm.util.NotificationPermissionHelper;
import app.alarm.util.RingtoneUtils;

/**
 * Receives label results from LabelDialogFragment, the two agreement callbacks from
 * CtaDialogHelper, and clicks from the bottom button bar's done and cancel buttons.
 */
public class TimerEditActivity extends BaseActivity implements LabelDialogFragment.OnLabelSetListener,
        CtaDialogHelper.MainAgreeListener,
        CtaDialogHelper.MediaAgreeListener,
        View.OnClickListener{
    private static final String TAG = DeviceUtil.logPrefix + "TimerEditActivity";
    private Context context;
    private TimerObj timerObj;
    private TimerNumberPicker numberPicker;
    private TextView labelView;
    private TextView ringtoneView;
    private SharedPreferences prefs;
    private CtaDialogHelper permissionHelper;
    /**
     * Set when the picker activity is launched and cleared in onActivityResult for any result, so
     * extra taps before the picker returns launch it only once.
     */
    private boolean ringtonePickerOpen = false;
    /**
     * When false, returnToDeskClock suppresses the exit transition.
     */
    private boolean fromTimerFragment;
    /**
     * True when the intent carried no timer id; saveTimer then applies the length and reset even
     * if the length did not change.
     */
    private boolean isNewTimer = false;
    /**
     * When the layout provides this bar, onCreateOptionsMenu skips the toolbar done menu, and done
     * and cancel arrive through onClick instead.
     */
    private AsusResxBottomButtonBar bottomButtonBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        prefs = PrefsUtil.getDefaultSharedPreferences(this);
        permissionHelper = new CtaDialogHelper(this);

        setContentView(R.layout.one_hand_edit_layout);

        // The timer editor body is inflated into the content_frame of the shared one-hand edit
        // layout.
        getLayoutInflater().inflate(R.layout.timer_edit, (ViewGroup)
                findViewById(R.id.content_frame));

        CollapsingToolbarLayout collapseToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapseToolbar.setTitle(getResources().getString(R.string.set_timer));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.set_timer));
        setSupportActionBar(toolbar);

        initViews();

        // On CN devices, the main agreement dialog takes precedence the first time, and the
        // notification prompt waits for onMainAgreed. Everywhere else the prompt is shown at once
        // if needed.
        if (DeviceUtil.isCn() && !CtaDialogHelper.isCtaMainDialogShown(this)) {
            permissionHelper.showMainDialog();
        } else {
            if (NotificationPermissionHelper.needsPermissionPrompt(this)) {
                NotificationPermissionHelper.showPermissionDialog(this);
            }
        }
    }

    @Override
    public void onMainAgreed() {
        if (NotificationPermissionHelper.needsPermissionPrompt(this)) {
            NotificationPermissionHelper.showPermissionDialog(this);
        }
    }

    @Override
    public void finish() {
        // Hides the soft keyboard using the decor view's window token before finishing, so a
        // keyboard opened for typed picker input closes with the screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focusedView = getWindow().getDecorView();
        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both agreement dialogs are dismissed here because either may still be showing when the
        // activity goes away.
        if (permissionHelper != null) {
            permissionHelper.dismissMainDialog();
            permissionHelper.dismissMediaDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (bottomButtonBar == null) {
            getMenuInflater().inflate(R.menu.timer_edit, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 1 is the one pickRingtone passes to startActivityForResult.
                case 1:
                    if (data != null) {
                        String uriString = data.getStringExtra("RINGURI");
                        // The picked URI becomes the default timer ringtone even when it equals
                        // the timer's current one; timerObj and the analytics event change only
                        // when it differs.
                        RingtoneUtils.saveDefaultRingtone(context, "ringtone_timer", uriString);
                        // Update the timer object only if the ringtone has changed
                        if (!TextUtils.equals(timerObj.ringtone, uriString)) {
                            timerObj.ringtone = uriString;
                            timerObj.onRingtoneChanged();
                            refreshLabelAndRingtone();
                            Analytics.sendEvent("changed", "[TimerSettings] Ringtone");
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        // Cleared whatever the result code, including a cancel, so the picker can be opened again.
        ringtonePickerOpen = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the picker tip with false, whereas the tip's own close button passes true.
        MyNumberPicker.Tip.dismissTip(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home leaves without saving anything; only the done item goes through saveTimer.
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_item_done:
                saveTimer();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult, requestCode = " + requestCode);

        // Only request code 100 is handled. An empty grant array, which an interrupted request can
        // yield, is ignored, and otherwise only the first permission's outcome is stored.
        if (requestCode == 100 &&
                grantResults.length != 0) {
            NotificationPermissionHelper.savePermissionValue(this,
                    grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also covers values put back by onRestoreInstanceState, which runs before onResume, so
        // the rows show the restored label and ringtone.
        refreshLabelAndRingtone();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            if (null != numberPicker) {
                numberPicker.setTime(savedInstanceState.getInt("timer_edit_time"));
            }
            if (null != timerObj) {
                timerObj.label = savedInstanceState.getString("timer_edit_label");
                timerObj.ringtone = savedInstanceState.getString("timer_edit_ringtone");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (null != outState) {
            if (null != numberPicker) {
                // Stores whole seconds from getTime, not milliseconds.
                outState.putInt("timer_edit_time", numberPicker.getTime());
            }
            if (null != timerObj) {
                outState.putString("timer_edit_label", timerObj.label);
                outState.putString("timer_edit_ringtone", timerObj.ringtone);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMediaAgreed() {
        // Continues straight to the ringtone picker that the tap on the ringtone row requested
        // before the media dialog appeared.
        pickRingtone();
    }

    private void initViews() {
        //time
        numberPicker = (TimerNumberPicker) findViewById(R.id.timer_number_picker);
        // Prepares the picker tip state before TimerNumberPicker and onPause use it.
        MyNumberPicker.Tip.refreshTipVisibility();
        //label
        View labelSection = (ViewGroup) findViewById(R.id.edit_label);
        labelView = (TextView) findViewById(R.id.label);
        //ringtone
        View ringtoneSection = (ViewGroup) findViewById(R.id.edit_ringtone);
        ringtoneView = (TextView) findViewById(R.id.ringtone);
        // start button
        View mStartStopButton = (Button) findViewById(R.id.timer_start);

        // Initialize the time, label and ringtone pieces.
        Intent intent = getIntent();

        if (null != intent) {
            fromTimerFragment = intent.getBooleanExtra("from_timer_fragment", false);
            // With no extra the id defaults to -1, which takes the new-timer branch.
            int timerId = intent.getIntExtra("timerId", -1);

            // The ID -1 means a new timer with default values is created.
            if (timerId != -1) {
                // get the timerObj and update
                isNewTimer = false;
                timerObj = TimerObj.getTimerFromSharedPrefs(prefs, timerId);
            } else {
                isNewTimer = true;
                // A new timer starts from the last length saved by the start or done paths, so the
                // picker opens where the user last left it.
                timerObj = new TimerObj(TimerUtils.getLastLength(context), context);
                timerObj.ringtone = RingtoneUtils.getDefaultRingtoneUri(context, "ringtone_timer").toString();
            }
        }

        if (null != timerObj) {
            // setupLength is in milliseconds; setTimeMs drops the sub-second part. If the intent
            // was null, timerObj stays null and the picker keeps its initial values.
            numberPicker.setTimeMs(timerObj.setupLength);
        }

        labelSection.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLabelDialog(timerObj);
            }
        });

        ringtoneSection.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On CN devices, picking a ringtone first requires the media agreement;
                // onMediaAgreed resumes the pick after the user agrees.
                if (DeviceUtil.isCn() && (permissionHelper != null)&&
                        !CtaDialogHelper.isCtaMediaDialogAgreed(context)) {
                    permissionHelper.showMediaDialog();
                } else {
                    pickRingtone();
                }
            }
        });

        mStartStopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                long time = numberPicker.getTimeMs();
                // A zero duration is rejected with a toast and the screen stays open.
                if (time == 0) {
                    Toast.makeText(context, getString(R.string.timer_time_cannot_be_zero_msg), Toast.LENGTH_LONG).show();
                } else {
                    // Remembered so the next new timer opens with this length.
                    TimerUtils.saveLastLength(context, time);
                    timerObj.setLength(time);
                    timerObj.state = 1;
                    // Only timers with an id are persisted.
                    if (timerObj.timerId != -1) {
                        timerObj.writeToSharedPref(prefs);
                    }
                    // The start action is sent and the START event dispatched only after any write
                    // to preferences, so both follow the persisted record.
                    timerObj.sendAction(context, "start_timer");
                    timerObj.dispatchEvent(TimerObj.Event.START);
                    prefs.edit().putBoolean("timer_show_multiuser_dialog", true).apply();

                    // Return to the main application.
                    returnToDeskClock();
                }
            }
        });

        // The arrow icons on the label and ringtone rows are shown only on CN SKUs.
        if (DeviceUtil.isCnSku()) {
            findViewById(R.id.icon_go_label).setVisibility(View.VISIBLE);
            findViewById(R.id.icon_go_ringtone).setVisibility(View.VISIBLE);
        }

        bottomButtonBar = (AsusResxBottomButtonBar) findViewById(R.id.bottom_button_bar);
        // Passing this as listener routes the bar's done and cancel buttons to onClick.
        setupBottomButtonBar(bottomButtonBar, this);
    }

    /**
     * Rejects a zero duration like the start button does. Otherwise it re-reads the stored record
     * by id and copies only the label and ringtone onto it, so the record's other stored fields
     * are written back as they were stored.
     */
    private void saveTimer() {
        long time = numberPicker.getTimeMs();
        if (time == 0) {
            Toast.makeText(context, getString(R.string.timer_time_cannot_be_zero_msg), Toast.LENGTH_LONG).show();
        } else {
            TimerUtils.saveLastLength(context, time);
            TimerObj storedTimer = TimerObj.getTimerFromSharedPrefs(prefs, timerObj.timerId);
            storedTimer.ringtone = timerObj.ringtone;
            storedTimer.label = timerObj.label;
            // The length and reset are applied only for a new timer or a changed length. For
            // example, with setupLength 300000 and the picker at 5:00, getTimeMs gives 300000, so
            // only the label and ringtone are written and the timer keeps its stored state.
            if (isNewTimer || time != timerObj.setupLength) {
                storedTimer.setLength(time);
                storedTimer.state = 5;
                storedTimer.sendAction(context, "timer_reset");
            }
            if (storedTimer.timerId != -1) {
                storedTimer.writeToSharedPref(prefs);
            }

            // Return to the main application.
            returnToDeskClock();
        }
    }

    private void returnToDeskClock() {
        // Calling overridePendingTransition right after finish replaces this activity's exit
        // animation with none.
        finish();
        if (!fromTimerFragment) {
            // Remove all transitions
            overridePendingTransition(0, 0);
        }
        // Go back to DeskClock.
        Intent intent = new Intent(this, DeskClock.class);
        intent.putExtra("deskclock.select.widget.tab", 3)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void pickRingtone() {
        // Stop here if we're already picking
        if (ringtonePickerOpen) {
            return;
        }
        String oUri = timerObj.ringtone;
        // A timer without a ringtone preselects RingtoneUtils.DEFAULT_RINGTONE_URI in the picker.
        Uri existingUri = oUri == null ? RingtoneUtils.DEFAULT_RINGTONE_URI : Uri.parse(oUri);
        Intent ringtoneIntent = RingtoneUtils.createRingtonePickerIntent(this, existingUri);
        startActivityForResult(ringtoneIntent, 1);
        ringtonePickerOpen = true;
    }

    private void showLabelDialog(TimerObj timerObj) {
        // Show the label dialog unless it is already showing.
        final FragmentManager manager = getFragmentManager();
        // Looking the dialog up by tag keeps a double tap from opening a second one. The same
        // check covers a dialog already restored by the fragment manager. The chosen label comes
        // back through onLabelChanged.
        LabelDialogFragment labelDialog =
                (LabelDialogFragment) manager.findFragmentByTag("label_dialog");
        if (labelDialog == null) {
            labelDialog = LabelDialogFragment.newInstance(timerObj, timerObj.label, null);
            labelDialog.show(manager, "label_dialog");
        }
    }

    /**
     * Ignores the timer and tag arguments and updates this activity's timerObj. An unchanged label
     * causes no redraw and no analytics event.
     */
    public void onLabelChanged(TimerObj timer, String label, String tag) {
        // If the label changed, save the new label.
        if (!timerObj.label.equals(label)) {
            timerObj.label = label;
            refreshLabelAndRingtone();
            Analytics.sendEvent("label changed", "[TimerSettings] Label");
        }
    }

    private void refreshLabelAndRingtone() {
        if (timerObj != null) {
            // An empty or null label is shown as the unlabeled placeholder text.
            if (!TextUtils.isEmpty(timerObj.label)) {
                labelView.setText(timerObj.label);
            } else {
                labelView.setText(getString(R.string.timer_label_unlabeled));
            }
            Uri ringtoneUri = timerObj.ringtone == null ? null : Uri.parse(timerObj.ringtone);
            // The stored ringtone's title is shown if that ringtone is present or cached.
            // Otherwise the default timer ringtone's title is shown, while timerObj.ringtone
            // itself is left unchanged.
            if ((ringtoneUri != null) && (!RingtoneUtils.isRingtoneMissing(context, ringtoneUri) || RingtoneUtils.isRingtoneCached(context, ringtoneUri))) {
                ringtoneView.setText(RingtoneUtils.getRingtoneTitle(context, ringtoneUri));
            } else {
                Log.i(TAG, "set ringtone title to local default ringtone");
                ringtoneView.setText(RingtoneUtils.getRingtoneTitle(context, RingtoneUtils.getDefaultRingtoneUri(context, "ringtone_timer")));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The bottom bar buttons use the same ids as the menu items, so done here behaves like the
        // toolbar's done item.
        switch (v.getId()) {
            case R.id.menu_item_done:
                saveTimer();
                break;
            case R.id.menu_item_cancel:
                finish();
                break;
        }
    }
}
