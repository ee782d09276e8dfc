/*
 * Extends a number picker so that a tap on its centre value brings up a separate EditText,
 * supplied from outside, for typing the value with the soft keyboard; drags, flings and value
 * changes hide that field again. setInputTextView wires up the field. Its TextWatcher parses each
 * edit, rejects values that do not fit, pushes accepted ones into the picker, notifies an
 * OnUserInputValueListener and, once enough digits are typed, moves on to the picker set by
 * setNextNumberPicker. A focus listener over the whole view tree hides the keyboard whenever focus
 * lands on a view without the shared input tag, so moving between chained pickers keeps it open.
 * The nested Tip is a hint view held in one static slot; three shared-preference keys decide
 * whether it shows, and it is turned off for good the first time an input field opens.
 */
package com.teltario.deskclock.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;
import com.shawnlin.numberpicker.NumberPicker;

import app.alarm.util.DeviceUtil;
import app.alarm.util.VibrationHelper;
import app.theme.ThemeHelper;
import app.theme.TintManager;

import java.lang.reflect.Method;

@Keep
public class MyNumberPicker extends NumberPicker {
    private static final String TAG = DeviceUtil.logPrefix + "MyNumberPicker";

    /**
     * Every input field gets this tag, so the global focus listener can tell a move between
     * pickers' fields from a move to anything else.
     */
    private static final String INPUT_TEXT_TAG = "NUMBER_PICKER_INPUT_TEXT_TAG";

    private static final int INTERVAL_MILLIS = 100;

    public static final String PREFS_NUMBER_PICKER_SHOW_TIP = "prefs_number_picker_show_tip";

    public static final String PREFS_NUMBER_PICKER_SHOW_TIP_TEMP = "prefs_number_picker_show_tip_temp";

    public static final String PREFS_NUMBER_PICKER_SHOW_TIP_TEMP_COUNT = "prefs_number_picker_show_tip_temp_count";
    private static final int vibrateMs = 20;

    private static final int vibrateAmplitude = 127;

    private final VibrationHelper mVibrationHelper;

    private OnUserInputValueListener mOnUserInputValueListener;

    /**
     * Picker whose field takes over when this one's entry is complete; null means this is the last
     * picker in the chain.
     */
    private MyNumberPicker mNextNumberPicker;

    private final Context mContext;

    private TextWatcher mTextWatcher;

    private InputMethodManager mImm;

    private FocusChangeListener mOnGlobalFocusChangeListener;

    /**
     * External typing field; null until setInputTextView runs, and every input-related method
     * checks for or relies on it being set.
     */
    private EditText mMyInputText;

    /**
     * Guards against adding the global focus listener twice or removing it when it was never
     * added.
     */
    private boolean isFocusListenerRegistered = false;

    /**
     * Static, so each new picker overwrites it with its own context's touch slop; a tap counts as
     * a click only if it moves no further than this in each axis.
     */
    private static int CLICK_ACTION_THRESHOLD;

    /**
     * The picker's own internal value view, looked up by id in init; used only as the hit area
     * that turns a tap into text entry.
     */
    private EditText mInputText;

    Typeface mTextFont;
    int mSelectedFontColor;
    int mUnSelectedFontColor;
    ThemeHelper mThemeHelper;

    /**
     * The picker and its descendants are kept from taking focus, so only the external EditText
     * ever receives keyboard focus.
     */
    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mVibrationHelper = VibrationHelper.getInstance(mContext);
        CLICK_ACTION_THRESHOLD = ViewConfiguration.get(context).getScaledTouchSlop();
        init();
        setFocusable(false);
        setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Calls the superclass's private ensureScrollWheelAdjusted through reflection so the wheel
     * snaps to a whole value; any lookup or invoke failure simply yields false.
     */
    private boolean adjustScrollWheel() {
        try {
            final Method method = this.getClass().getSuperclass().getDeclaredMethod("ensureScrollWheelAdjusted");
            method.setAccessible(true);
            return (boolean)method.invoke(this);
        } catch (Exception e) {
            return false;
        }
    }

    private int dpToPx(Context context, int dp) {
        final float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Looks up the input method service on first use and caches it; needs mMyInputText set,
     * because its window token is used.
     */
    private void hideIme() {
        if (mImm == null) {
            mImm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        mImm.hideSoftInputFromWindow(mMyInputText.getWindowToken(), 0);
    }

    private void hideInputView() {
        if (mMyInputText == null || mMyInputText.getVisibility() == View.GONE) {
            return;
        }
        // The watcher is removed before hiding so that later programmatic text changes are not
        // treated as typing.
        mMyInputText.removeTextChangedListener(mTextWatcher);
        mMyInputText.setVisibility(View.GONE);
    }

    private void init() {
        // Long-press steps repeat every 100 ms; the rest applies the font and the selected and
        // unselected colours, with the selected one taken from the theme.
        setOnLongPressUpdateInterval(INTERVAL_MILLIS);
        // set text font
        mTextFont = Typeface.create("sans-serif", Typeface.NORMAL);

        // set selected text color
        mThemeHelper = ThemeHelper.getInstance(mContext);
        mSelectedFontColor = mThemeHelper.getThemeColor();
        mUnSelectedFontColor = mContext.getResources().getColor(R.color.number_picker_text_color_unselected);

        //set text font
        setTypeface(mTextFont);

        //set text color
        setSelectedTextColor(mSelectedFontColor);
        setTextColor(mUnSelectedFontColor);

        //set inputText text size
        mInputText = (EditText)findViewById(R.id.np__numberpicker_input);
        // Sizes the internal value view in pixels from a dimension resource, the same size the
        // external field is given later, so swapping between them does not jump.
        mInputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.number_picker_text_size_selected));
    }

    /**
     * Handing over to the next picker shows its field and requests focus there; this field then
     * loses focus and its focus listener hides it. With no next picker, the field is hidden
     * directly.
     */
    private void jumpToNextNumberPicker() {
        if (mNextNumberPicker != null) {
            mNextNumberPicker.showInputView();
        } else {
            hideInputView();
        }
    }

    /**
     * Only adds the listener while the field is attached; the attach-state listener set up in
     * setInputTextView calls this again on attach and unregisters on detach.
     */
    private void registerFocusListener() {
        if (!isFocusListenerRegistered && mMyInputText.isAttachedToWindow()) {
            mMyInputText.getViewTreeObserver().addOnGlobalFocusChangeListener(mOnGlobalFocusChangeListener);
            isFocusListenerRegistered = true;
        }
    }

    private void showIme() {
        if (mImm == null) {
            mImm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        mImm.showSoftInput(mMyInputText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void showInputView() {
        if (mMyInputText == null) {
            return;
        }
        mMyInputText.setVisibility(View.VISIBLE);
        // The watcher is detached while the current value is written in, so setText does not feed
        // back into setSelectedValue or the listener.
        mMyInputText.removeTextChangedListener(mTextWatcher);
        // Two digits with a leading zero: a value of 7 shows as "07".
        mMyInputText.setText(String.format("%02d", getSelectedValue()));
        // Selecting everything makes the first keystroke replace the old value rather than append
        // to it.
        mMyInputText.setSelection(0, mMyInputText.getText().length());
        mMyInputText.requestFocus();
        mMyInputText.addTextChangedListener(mTextWatcher);
        showIme();
        // Opening the field turns the hint off permanently, not just for this session.
        Tip.dismissTip(true);
    }

    private void unregisterFocusListener() {
        if (isFocusListenerRegistered && mMyInputText.isAttachedToWindow()) {
            mMyInputText.getViewTreeObserver().removeOnGlobalFocusChangeListener(mOnGlobalFocusChangeListener);
            isFocusListenerRegistered = false;
        }
    }

    private void vibrate() {
        mVibrationHelper.performFeedback(getContext(), vibrateMs, vibrateAmplitude);
    }

    /**
     * Values above the maximum read as the minimum; for example, with range 1 to 12 and an
     * internal value of 13, this returns 1.
     */
    public int getSelectedValue() {
        return getValue() > getMaxValue() ? getMinValue() : getValue();
    }

    /**
     * Hides the typing field once the user starts dragging or flinging; the idle state leaves it
     * as it is.
     */
    public void myOnScroll(int scrollState) {
        if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_FLING
                || scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            hideInputView();
        }
    }

    /**
     * Gives a short haptic tick and closes the typing field so it does not show a stale number.
     */
    public void onValueChange() {
        vibrate();
        hideInputView();
    }

    /**
     * When the picker becomes visible again while its field was left open, showInputView reloads
     * the text from the current value and raises the keyboard again.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mMyInputText != null && visibility == VISIBLE
                && mMyInputText.getVisibility() == VISIBLE) {
            showInputView();
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        // make NumberPickers can't scroll far away from their original position
        int fix = (int) (getHeight() * 1.1);
        // Before layout the height is 0, so 1.1 times it gives 0 and a fixed 1000-pixel limit is
        // used instead.
        if (fix <= 0) {
            fix = 1000;
        }
        // A single step larger than the limit is dropped, not cut down; with a height of 200 the
        // limit is 220, so a step of y = -300 is ignored while y = 150 scrolls.
        if (Math.abs(y) > fix) {
            return;
        } else {
            super.scrollBy(x, y);
        }
    }

    /**
     * Call this before setNextNumberPicker: it resets the IME action to Done, and
     * setNextNumberPicker only updates the action when a field is already set. The field's parent
     * must be a RelativeLayout, because its layout params are cast to that type.
     */
    public void setInputTextView(EditText v) {
        mMyInputText = v;

        if (mMyInputText == null) {
            return;
        }

        // set inputText text color
        mMyInputText.setTextColor(ThemeHelper.getInstance(mContext).getThemeColor());

        //remove EditText highlight color
        mMyInputText.setHighlightColor(getResources().getColor(android.R.color.transparent));

        // set inputText background
        Drawable inputBgDrawable = ContextCompat.getDrawable(mContext, R.drawable.asus_number_picker_input_bg);
        // The field background is the theme colour blended with the background colour at a 0.85
        // ratio, then used to tint the input background drawable.
        int intendBgColor = TintManager.blendColors(ThemeHelper.getInstance(mContext).getThemeColor(),
                ThemeHelper.getBackgroundColor() , 0.85f);
        TintManager.tintDrawable(inputBgDrawable, intendBgColor);
        mMyInputText.setBackground(inputBgDrawable);

        // set text size
        mMyInputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.number_picker_text_size_selected));

        // set font
        mMyInputText.setTypeface(mTextFont);

        mMyInputText.setSingleLine(true);

        // set inputText gravity
        mMyInputText.setGravity(Gravity.CENTER);
        // Centres the field over the picker so it covers the internal value view it replaces.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mMyInputText.getLayoutParams();
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mMyInputText.setLayoutParams(rlp);
        int padding = dpToPx(mContext, 3);
        mMyInputText.setPaddingRelative(0, padding, 0, padding);

        // set input listener
        mMyInputText.setTag(INPUT_TEXT_TAG);
        // Number input type, a digits-only key listener and single-line mode together mean
        // afterTextChanged only ever sees plain digit strings for parseInt.
        mMyInputText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mMyInputText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        mMyInputText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        // Holds the text and the picker value from just before each edit, so an invalid edit can
        // be undone and the listener can be told the old value.
        mTextWatcher = new TextWatcher() {
            private int previousValue;
            private String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
                previousValue = getSelectedValue();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                String text = s.toString();
                // Parsing cannot fail on the digits-only text; an empty string returns early
                // above.
                int value = Integer.parseInt(text);
                // Accepts at most two digits that do not exceed the maximum. A value below the
                // minimum still passes: with range 1 to 12, typing "0" goes to setSelectedValue,
                // which turns it into 12.
                if (value <= getMaxValue() && text.length() <= 2) {
                    if (getSelectedValue() != value) {
                        setSelectedValue(value);
                        if (mOnUserInputValueListener != null) {
                            mOnUserInputValueListener.onUserInputValue(
                                    MyNumberPicker.this, previousValue, value);
                        }
                    }
                } else {
                    // Rejected input restores the text from before the edit. Because the watcher
                    // is still attached, this runs afterTextChanged again on the restored text.
                    // For example, with a maximum of 23 and text "2", typing "5" gives "25", which
                    // is turned back into "2".
                    mMyInputText.setText(previousText);
                    return;
                }
                // Entry is done at two digits, or when no second digit could still fit. With a
                // maximum of 23, "3" jumps at once since 30 > 23, while "1" waits because 10 ≤ 23.
                if (text.length() == 2 || (value * 10) > getMaxValue()) {
                    // finish input
                    jumpToNextNumberPicker();
                }
            }
        };

        // add tap listener
        GestureDetector gestureDetector = new GestureDetector(mContext, new TapGestureListener());
        // Every touch on the field is consumed, so the EditText never handles touches itself; taps
        // and long presses only bring up the keyboard through TapGestureListener.
        mMyInputText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // add 'finish input' listener
        mMyInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The action key sent depends on the IME options set here or in
                // setNextNumberPicker: Next moves to the following picker, Done closes this field.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                        jumpToNextNumberPicker();
                        return true;
                    case EditorInfo.IME_ACTION_DONE:
                        hideInputView();
                        return true;
                    default:
                        return false;
                }
            }
        });

        // add focus lose listener
        mMyInputText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus is the route by which jumpToNextNumberPicker closes the field being
                // left.
                if (!hasFocus) {
                    hideInputView();
                }
            }
        });

        mOnGlobalFocusChangeListener = new FocusChangeListener();
        // Ties the global focus listener to the field's window attachment, so it is added to, and
        // removed from, the observer of the window actually in use.
        mMyInputText.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                registerFocusListener();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                unregisterFocusListener();
            }
        });

        // If the field is already attached, the attach callback will not fire, so the listener is
        // registered now.
        if (mMyInputText.isAttachedToWindow()) {
            registerFocusListener();
        }

        // add customized ActionMode.Callback to remove menu item
        mMyInputText.setLongClickable(false);
        // With long-click off and onCreateActionMode returning false, no cut, copy or paste
        // toolbar appears on the field.
        mMyInputText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });

        // disable the text magnifier where the platform offers it
        try {
            // The magnifier is looked up by reflection; where the platform has no such method, the
            // exception is ignored.
            Method setMagnifierEnabledMethod =
                    EditText.class.getMethod("setMagnifierEnabled", boolean.class);
            setMagnifierEnabledMethod.invoke(mMyInputText, false);
        } catch (Exception e) {

        }

        // Tap detection is attached to the picker itself, and the field starts hidden until the
        // first tap on the centre value.
        setOnTouchListener(new useTextInputOnTouchListener());
        hideInputView();
    }

    /**
     * Sets which picker takes over after this one and switches the keyboard action between Next
     * and Done to match.
     */
    public void setNextNumberPicker(MyNumberPicker numberPicker) {
        mNextNumberPicker = numberPicker;
        if (mMyInputText != null) {
            if (numberPicker != null) {
                mMyInputText.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_FULLSCREEN);
            } else {
                mMyInputText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
            }
        }
    }

    public void setOnUserInputValueListener(OnUserInputValueListener listener) {
        mOnUserInputValueListener = listener;
    }

    /**
     * Values below the minimum wrap to the maximum; anything else goes straight to setValue.
     */
    public void setSelectedValue(int value) {
        if (value < getMinValue()) {
            setValue(getMaxValue());
        } else {
            setValue(value);
        }
    }
    /**
     * Listens to focus changes across the whole view tree and hides the keyboard when focus goes
     * anywhere except a tagged input field.
     */
    private class FocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            if (!isInputTextView(newFocus)) {
                hideIme();
            }
        }

        private boolean isInputTextView(View view) {
            try {
                // A null view or a null tag throws inside the try, and the result is false, so the
                // keyboard is hidden.
                return view.getTag().toString().equals(INPUT_TEXT_TAG);
            } catch (Exception e) {
                return false;
            }
        }
    }


    /**
     * Called only from the watcher, and only when the typed value differs from the current value;
     * currentVal is the number as typed, so a below-minimum entry reports that number even though
     * the picker has wrapped to its maximum.
     */
    public interface OnUserInputValueListener {
        public abstract void onUserInputValue(
                MyNumberPicker picker, int previousVal, int currentVal);
    }

    /**
     * Both a tap and a long press on the field only re-raise the keyboard; the field is already
     * shown and its text already selected.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            showIme();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            showIme();

            return true;
        }
    }

    /**
     * Turns a short tap inside the picker's centre value into text entry; every other touch is
     * left to the picker's own handling.
     */
    private class useTextInputOnTouchListener implements View.OnTouchListener {
        private float downX;
        private float downY;
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = e.getX();
                    downY = e.getY();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    float upX = e.getX();
                    float upY = e.getY();
                    // Both the press and the release must fall inside the internal value view, and
                    // the finger must move no more than the touch slop in each direction.
                    if (isInsideInput(downX, downY) && isInsideInput(upX, upY) && isClickGesture(downX, upX, downY, upY)) {
                        showInputView();
                        return true;
                    }
                }
            }
            // Reached on any touch that is not consumed above; the wheel is snapped to a whole
            // value, and returning false lets the picker scroll normally.
            adjustScrollWheel();
            return false;
        }

        /**
         * Movement exactly equal to the threshold still counts as a click; only a larger movement
         * on either axis rejects it.
         */
        private boolean isClickGesture(float downX, float upX, float downY, float upY) {
            float deltaX = Math.abs(downX - upX);
            float deltaY = Math.abs(downY - upY);
            return !(deltaX > CLICK_ACTION_THRESHOLD || deltaY > CLICK_ACTION_THRESHOLD);
        }

        /**
         * Uses strict bounds against the internal view's left, top, right and bottom, so a point
         * exactly on an edge counts as outside.
         */
        private boolean isInsideInput(float x, float y) {
            return mInputText != null &&
                    x > mInputText.getLeft()
                            && x < mInputText.getRight()
                            && y > mInputText.getTop()
                            && y < mInputText.getBottom();
        }
    }

    /**
     * Hint text shown above the pickers; its visibility is applied to its grandparent view rather
     * than to the text view itself.
     */
    @SuppressLint("AppCompatCustomView")
    public static class Tip extends TextView {
        private SharedPreferences prefs;

        /**
         * Single static slot: each newly constructed Tip replaces it, and setTip can override it;
         * the static methods act only on this instance.
         */
        private static Tip instance;

        public static void setTip(Tip tip) {
            instance = tip;
        }

        public Tip(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPrefs(context);
        }

        /**
         * Hides the hint now; passing true also clears the main show flag, so needsToShow returns
         * false from then on.
         */
        public static void dismissTip(boolean permanentlyDismiss) {
            if (instance != null) {
                if (permanentlyDismiss) instance.disableTip();
                instance.setVisible(false);
            }
        }

        private void setVisible(boolean visible) {
            try {
                // Hides with INVISIBLE, so the hint's space stays reserved; if the view lacks a
                // parent or grandparent, the exception is only printed.
                ViewGroup v = ((ViewGroup) this.getParent().getParent());
                v.setVisibility(visible ? VISIBLE : INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void initPrefs(Context context) {
            prefs = PrefsUtil.getDefaultSharedPreferences(context);
            instance = this;
        }

        /**
         * Shows only while the permanent flag and the session flag are both true and the hint has
         * been shown fewer than three times.
         */
        private boolean needsToShow() {
            boolean show = prefs.getBoolean(PREFS_NUMBER_PICKER_SHOW_TIP, true);
            boolean showTemp = prefs.getBoolean(PREFS_NUMBER_PICKER_SHOW_TIP_TEMP, true);
            int tempCount = prefs.getInt(PREFS_NUMBER_PICKER_SHOW_TIP_TEMP_COUNT, 0);
            Log.i(TAG, "isNeedToShow,"
                    + " showTip: " + show
                    + ", showTipTemp: " + showTemp
                    + ", count: " + tempCount);
            return show && showTemp && tempCount < 3;
        }

        /**
         * Needs a Tip to have been constructed or set first, because it calls the stored instance
         * directly.
         */
        public static boolean isTipNeedToShow() {
            return instance.needsToShow();
        }

        /**
         * Turns the session flag back on so the hint can appear once more, within its three-time
         * limit.
         */
        public static void resetTempTip(Context context) {
            PrefsUtil.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_NUMBER_PICKER_SHOW_TIP_TEMP, true).apply();
        }

        private void disableTip() {
            prefs.edit().putBoolean(PREFS_NUMBER_PICKER_SHOW_TIP, false).apply();
        }

        private void setTempStatus(boolean showTemp) {
            prefs.edit().putBoolean(PREFS_NUMBER_PICKER_SHOW_TIP_TEMP, showTemp).apply();
        }

        private void incrementTempCount() {
            int count = prefs.getInt(PREFS_NUMBER_PICKER_SHOW_TIP_TEMP_COUNT, 0);
            prefs.edit().putInt(PREFS_NUMBER_PICKER_SHOW_TIP_TEMP_COUNT, ++count).apply();
        }

        /**
         * Each time the hint is shown it bumps the counter and clears the session flag, so it
         * appears at most once until resetTempTip runs.
         */
        public static void refreshTipVisibility() {
            if (instance != null) {
                if (instance.needsToShow()) {
                    instance.setVisible(true);
                    instance.incrementTempCount();
                    instance.setTempStatus(false);
                } else {
                    instance.setVisible(false);
                }
            }
        }
    }
}
