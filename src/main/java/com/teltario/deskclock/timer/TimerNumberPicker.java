/*
 * Builds a duration entry from three MyNumberPicker wheels: hours 0–99, minutes 0–59 and seconds
 * 0–59, each shown as two digits. getTime reads the wheels' selected values directly and returns
 * whole seconds, and setTime splits seconds back across the wheels. The hours, minutes and seconds
 * fields are updated by the wheel and typed-input listeners. They feed only the optional
 * OnTimeChangeListener and the saved view state. The wheels are chained hour to minute to second
 * through setNextNumberPicker, and a scroll listener tints each wheel's unit label while it moves.
 */
package com.teltario.deskclock.timer;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.deskclock.R;
import com.teltario.deskclock.widget.MyNumberPicker;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Locale;

import app.theme.ThemeHelper;

public class TimerNumberPicker extends LinearLayout {

    private MyNumberPicker hourPicker, minutePicker, secondPicker;
    private OnTimeChangeListener listener;
    /**
     * These may lag behind what the wheels show; getTime and getTimeMs never read them.
     */
    private int hours = 0, minutes = 0, seconds = 0;
    private Context context;

    /**
     * Receives the duration in milliseconds built from the three fields.
     */
    interface OnTimeChangeListener {
        void onTimeChanged(long time);
    }

    /**
     * Only the two-argument constructor exists, so the view is created by layout inflation, as
     * TimerEditActivity does by id.
     */
    public TimerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setupViews();
    }

    // Tints the unit label of a picker while it is being scrolled.
    private class TextColorScrollListener implements NumberPicker.OnScrollListener {
        private TextView textView;

        TextColorScrollListener(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onScrollStateChange(NumberPicker picker, int scrollState) {
            // The cast holds because this listener is attached only to the three MyNumberPicker
            // wheels. The scroll state reaches myOnScroll before the label is recolored.
            final MyNumberPicker myNumberPicker = (MyNumberPicker) picker;
            myNumberPicker.myOnScroll(scrollState);

            switch (scrollState) {
                case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:
                    // Idle returns the label to the unselected color, while touch scrolling and
                    // flinging use the theme color.
                    textView.setTextColor(getResources().getColor(R.color.number_picker_text_color_unselected,getContext().getTheme()));
                    break;
                case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                case NumberPicker.OnScrollListener.SCROLL_STATE_FLING:
                    textView.setTextColor(ThemeHelper.getInstance(context).getThemeColor());
                    break;
            }
        }
    }

    private void setupViews() {
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // root lookups search the picker's own children.
        LinearLayout root = (LinearLayout) inflate(context, R.layout.timer_number_picker, this);

        hourPicker = (MyNumberPicker) root.findViewById(R.id.number_picker_hr);
        minutePicker = (MyNumberPicker) root.findViewById(R.id.number_picker_min);
        secondPicker = (MyNumberPicker) root.findViewById(R.id.number_picker_sec);

        hourPicker.setInputTextView((EditText) root.findViewById(R.id.number_picker_hr_input));
        minutePicker.setInputTextView(
                (EditText) root.findViewById(R.id.number_picker_min_input));
        secondPicker.setInputTextView((EditText) root.findViewById(R.id.number_picker_sec_input));

        // The hour wheel links to the minute wheel and the minute wheel to the second wheel.
        hourPicker.setNextNumberPicker(minutePicker);
        minutePicker.setNextNumberPicker(secondPicker);

        hourPicker.setMinValue(0);
        // With hours capped at 99, the largest duration the wheels can show is 99:59:59.
        hourPicker.setMaxValue(99);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);

        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59);

        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads to two digits in the default locale, for example 7 becomes "07".
                return String.format(Locale.getDefault(),"%02d", value);
            }
        };

        hourPicker.setFormatter(formatter);
        minutePicker.setFormatter(formatter);
        secondPicker.setFormatter(formatter);

        // For each wheel, the scroll listener and the typed-input listener derive the field with
        // the same expression and then notify the listener.
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hourPicker.onValueChange();
                hours = newVal;
                notifyTimeChanged();
            }
        });

        hourPicker.setOnUserInputValueListener(new MyNumberPicker.OnUserInputValueListener() {
            @Override
            public void onUserInputValue(MyNumberPicker picker, int oldVal, int newVal) {
                hours = newVal;
                notifyTimeChanged();
            }
        });

        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                minutePicker.onValueChange();
                minutes = newVal;
                notifyTimeChanged();
            }
        });

        minutePicker.setOnUserInputValueListener(new MyNumberPicker.OnUserInputValueListener() {
            @Override
            public void onUserInputValue(MyNumberPicker picker, int oldVal, int newVal) {
                minutes = newVal;
                notifyTimeChanged();
            }
        });

        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                secondPicker.onValueChange();
                seconds = newVal;
                notifyTimeChanged();
            }

        });

        secondPicker.setOnUserInputValueListener(new MyNumberPicker.OnUserInputValueListener() {
            @Override
            public void onUserInputValue(MyNumberPicker picker, int oldVal, int newVal) {
                seconds = newVal;
                notifyTimeChanged();
            }
        });

        // The ids hr, min and sec are the unit labels beside each wheel.
        hourPicker.setOnScrollListener(new TextColorScrollListener((TextView) findViewById(R.id.hr)));
        minutePicker.setOnScrollListener(new TextColorScrollListener((TextView) findViewById(R.id.min)));
        secondPicker.setOnScrollListener(new TextColorScrollListener((TextView) findViewById(R.id.sec)));

        // The top and bottom cover strips use the theme background at 75% alpha.
        findViewById(R.id.cover_top).setBackgroundColor(ThemeHelper.adjustAlpha(ThemeHelper.getBackgroundColor(), 0.75f));
        findViewById(R.id.cover_bottom).setBackgroundColor(ThemeHelper.adjustAlpha(ThemeHelper.getBackgroundColor(), 0.75f));


        if (MyNumberPicker.Tip.isTipNeedToShow()) {
            // The tip's close button and triangle are wired only while
            // MyNumberPicker.Tip.isTipNeedToShow reports true.
            root.findViewById(R.id.tip_close).setOnClickListener(
                            new OnClickListener(){
                                @Override public void onClick(View v){
                                    MyNumberPicker.Tip.dismissTip(true);}
                            });
            root.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override public void onGlobalLayout(){
                            ImageView triangle=
                                    (ImageView)root.findViewById(R.id.tip_triangle);
                            // Centers the triangle under the hour wheel. For example, with
                            // picker_layout at x 0, an hour wheel 120 px wide and a 24 px
                            // triangle, x = 0 + 60 − 12 = 48. The listener removes itself after
                            // its first call, so a triangle that still had zero width then is left
                            // where it was.
                            if(triangle.getWidth()!=0){
                                triangle.setX(root.findViewById(R.id.picker_layout).getX()+
                                        hourPicker.getWidth()/2-triangle.getWidth()/2);}
                            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);}});}
    }

    private void notifyTimeChanged() {
        if (listener != null) {
            // Built from the listener-maintained fields in milliseconds, for example 1 h 2 min 3 s
            // gives 3723 × 1000 = 3723000. The largest value, 99:59:59, is 359999000, which fits
            // in an int.
            listener.onTimeChanged((hours * 3600 + minutes * 60 + seconds) * 1000);
        }
    }

    public int getTime() {
        // Uses the selected wheel values, for example 1, 2 and 3 give 3600 + 120 + 3 = 3723
        // seconds.
        int time = hourPicker.getSelectedValue() * 3600
                + minutePicker.getSelectedValue() * 60
                + secondPicker.getSelectedValue();
        // The wheel ranges top out at 99 × 3600 + 59 × 60 + 59 = 359999. Any total of 360000 or
        // more is held at that value.
        return time >= 360000 ? 359999 : time;
    }

    public int getTimeMs() {
        // At most 359999000 ms, below the int limit, so the multiplication cannot overflow.
        return getTime() * 1000;
    }

    /**
     * Parcels the three fields in the order hours, minutes, seconds. The Parcel constructor must
     * read them in the same order that writeToParcel writes them.
     */
    private static class SavedState extends BaseSavedState {

        int hours, minutes, seconds;

        SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        private SavedState(Parcel in) {
            super(in);
            this.hours = in.readInt();
            this.minutes = in.readInt();
            this.seconds = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.hours);
            dest.writeInt(this.minutes);
            dest.writeInt(this.seconds);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild SavedState when the view state is
         * restored.
         */
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {

                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /*
     * This is called on "screen rotation"
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // Any other Parcelable is handed to the superclass unchanged, and the wheels keep their
        // values.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        int hours = savedState.hours;
        int minutes = savedState.minutes;
        int seconds = savedState.seconds;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;

        // The wheels are set from the saved fields, not from the wheels' own earlier values.
        hourPicker.setSelectedValue(hours);
        minutePicker.setSelectedValue(minutes);
        secondPicker.setSelectedValue(seconds);

    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Saves the listener-maintained fields, not the wheels' selected values that getTime
        // reads.
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.hours = hours;
        savedState.minutes = minutes;
        savedState.seconds = seconds;
        return savedState;
    }

    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        this.listener = listener;
    }

    public void setTime(int time) {
        // Splits whole seconds, for example 3723 gives 1 hour, 3723 % 3600 / 60 = 2 minutes and
        // 3723 % 60 = 3 seconds.
        hours = time / 3600;
        minutes = time % 3600 / 60;
        seconds = time % 60;
        hourPicker.setSelectedValue(hours);
        minutePicker.setSelectedValue(minutes);
        secondPicker.setSelectedValue(seconds);
    }

    public void setTimeMs(long time) {
        // Integer division drops the sub-second part, for example 1500 ms becomes 1 second.
        setTime((int) (time / 1000));
    }
}
