// Stand-in for com.shawnlin.numberpicker.NumberPicker: a LinearLayout holding the platform NumberPicker,
// which does the work (wheel, values, formatting, scrolling).
package com.shawnlin.numberpicker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.lang.reflect.Method;

public class NumberPicker extends LinearLayout {

    public interface Formatter {
        String format(int value);
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = android.widget.NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;
        int SCROLL_STATE_TOUCH_SCROLL = android.widget.NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
        int SCROLL_STATE_FLING = android.widget.NumberPicker.OnScrollListener.SCROLL_STATE_FLING;

        void onScrollStateChange(NumberPicker view, int scrollState);
    }

    private final android.widget.NumberPicker wheel;
    private EditText input;
    private int selectedTextColor;
    private View.OnTouchListener touchListener;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheel = new android.widget.NumberPicker(context);
        addView(wheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < wheel.getChildCount(); i++) {
            if (wheel.getChildAt(i) instanceof EditText) {
                input = (EditText) wheel.getChildAt(i);
                // The library's input field is known to the app under this id, merged into its R.
                input.setId(context.getResources().getIdentifier(
                        "np__numberpicker_input", "id", context.getPackageName()));
            }
        }
    }

    public int getValue() {
        return wheel.getValue();
    }

    public void setValue(int value) {
        wheel.setValue(value);
    }

    public int getMinValue() {
        return wheel.getMinValue();
    }

    public void setMinValue(int minValue) {
        wheel.setMinValue(minValue);
    }

    public int getMaxValue() {
        return wheel.getMaxValue();
    }

    public void setMaxValue(int maxValue) {
        wheel.setMaxValue(maxValue);
    }

    public void setDisplayedValues(String[] displayedValues) {
        wheel.setDisplayedValues(displayedValues);
    }

    public void setFormatter(final Formatter formatter) {
        wheel.setFormatter(formatter == null ? null : formatter::format);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        wheel.setOnValueChangedListener(listener == null ? null
                : (picker, oldVal, newVal) -> listener.onValueChange(this, oldVal, newVal));
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        wheel.setOnScrollListener(listener == null ? null
                : (view, scrollState) -> listener.onScrollStateChange(this, scrollState));
    }

    public void setOnLongPressUpdateInterval(long intervalMillis) {
        wheel.setOnLongPressUpdateInterval(intervalMillis);
    }

    public void setTypeface(Typeface typeface) {
        if (input != null) {
            input.setTypeface(typeface);
        }
    }

    /** Colour of the selected value, shown in the input field. */
    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        if (input != null) {
            input.setTextColor(color);
        }
    }

    /** Colour of the other values on the wheel; the selected value keeps its own colour. */
    public void setTextColor(int color) {
        wheel.setTextColor(color);
        setSelectedTextColor(selectedTextColor);
    }

    @Override
    public void scrollBy(int x, int y) {
        wheel.scrollBy(x, y);
    }

    /** Touches reach this listener before the wheel, as they reach the library's own view first. */
    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchListener != null && isEnabled() && touchListener.onTouch(this, event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /** Snaps the wheel so that a value sits in the middle; true when it had to move. */
    private boolean ensureScrollWheelAdjusted() {
        try {
            Method method = android.widget.NumberPicker.class.getDeclaredMethod("ensureScrollWheelAdjusted");
            method.setAccessible(true);
            return (boolean) method.invoke(wheel);
        } catch (Exception e) {
            return false;
        }
    }
}
