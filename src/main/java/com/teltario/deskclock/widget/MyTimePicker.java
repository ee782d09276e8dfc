/*
 * Restyles the platform TimePicker's clock-mode header by looking up its internal views through
 * framework ids resolved by name, then hiding, moving, resizing and recolouring them. The
 * single-argument constructor runs styleTimeHeader once: it hides the mode toggle, moves the
 * header within its parent depending on orientation, and gives the hour, separator, minute and
 * AM/PM labels fixed sizes and a colour list based on the theme. adjustFor12HourLayout and
 * setIs24HourView then move the AM/PM group and set margins for the 12-hour case.
 * onInterceptTouchEvent stops ancestors from taking over gestures that start on the picker.
 */
package com.teltario.deskclock.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import app.theme.ThemeHelper;

public class MyTimePicker extends TimePicker {

    public MyTimePicker(Context context) {
        super(context);
        styleTimeHeader();
    }

    public MyTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int dpToPx(int dp) {
        final float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Resolves an id from the framework package by its name; getIdentifier returns 0 when no such
     * id exists, and -1 is returned only if the lookup throws.
     */
    private int getResourceIdByName(String resourceName) {
        try {
            return getResources().getIdentifier(resourceName, "id", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Runs only from the single-argument constructor, so pickers created from XML keep the stock
     * header.
     */
    private void styleTimeHeader() {
        // remove toggle button
        View toggleButton = findViewById(getResourceIdByName("toggle_mode"));
        toggleButton.setVisibility(View.GONE);

        View timeHeader = findViewById(getResourceIdByName("time_header"));
        TextView hourTextView = (TextView) findViewById(getResourceIdByName("hours"));
        TextView dividerTextView = (TextView) findViewById(getResourceIdByName("separator"));
        TextView minuteTextView = (TextView) findViewById(getResourceIdByName("minutes"));
        RadioButton amTextView = (RadioButton) findViewById(getResourceIdByName("am_label"));
        RadioButton pmTextView = (RadioButton) findViewById(getResourceIdByName("pm_label"));

        //remove header background
        timeHeader.setBackground(null);
        // Fixes the header at 250 by 70 dp, centred horizontally in its LinearLayout parent.
        LinearLayout.LayoutParams layouParams = new LinearLayout.LayoutParams(
                dpToPx(250), dpToPx(70));
        layouParams.gravity = Gravity.CENTER_HORIZONTAL;
        timeHeader.setLayoutParams(layouParams);
        timeHeader.setPadding(0, 0, 0, 0);

        // The header is detached and re-inserted so that its position in the parent can depend on
        // orientation.
        ViewGroup orgParent = (ViewGroup) timeHeader.getParent();
        // remove from original parent
        orgParent.removeView(timeHeader);
        // add back at a position depending on the current orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            View space = new View(getContext());
            space.setLayoutParams(new LinearLayout.LayoutParams(1, 0, 1f));
            // In portrait the header goes in at index 1, then the weighted spacer also goes in at
            // 1, which pushes the header to 2. The spacer, with height 0 and weight 1, sits just
            // before the header and takes up leftover space along the parent's orientation.
            orgParent.addView(timeHeader, 1);
            orgParent.addView(space, 1);
        } else {
            // In landscape the parent is cast to LinearLayout and made vertical, and the header is
            // placed at index 2.
            LinearLayout linearLayout = (LinearLayout) orgParent;
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            orgParent.addView(timeHeader, 2);
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, hours and minutes are centred vertically instead of aligned on their
            // text baseline; the minutes also get a negative end margin of 20 dp.
            RelativeLayout.LayoutParams hrlp = (RelativeLayout.LayoutParams) hourTextView.getLayoutParams();
            hrlp.removeRule(RelativeLayout.ALIGN_BASELINE);
            hrlp.addRule(RelativeLayout.CENTER_VERTICAL);

            RelativeLayout.LayoutParams mrlp = (RelativeLayout.LayoutParams) minuteTextView.getLayoutParams();
            mrlp.removeRule(RelativeLayout.ALIGN_BASELINE);
            mrlp.addRule(RelativeLayout.CENTER_VERTICAL);
            mrlp.setMarginEnd(dpToPx(-20));
        }

        //remove Divider padding space
        dividerTextView.setPadding(dpToPx(5), 0, dpToPx(5), 0);

        //set am pm text style
        amTextView.setGravity(Gravity.CENTER);
        amTextView.setPadding(0, dpToPx(6), 0, dpToPx(6));
        pmTextView.setGravity(Gravity.CENTER);
        pmTextView.setPadding(0, dpToPx(6), 0, dpToPx(6));

        //change text style
        hourTextView.setTextSize(45);
        hourTextView.setTextColor(getCustomizedTextColor());
        dividerTextView.setTextSize(30);
        dividerTextView.setTextColor(getCustomizedTextColor());
        minuteTextView.setTextSize(45);
        minuteTextView.setTextColor(getCustomizedTextColor());
        amTextView.setTextSize(15);
        amTextView.setTextColor(getCustomizedTextColor());
        pmTextView.setTextSize(15);
        pmTextView.setTextColor(getCustomizedTextColor());
    }

    /**
     * State order matters: ColorStateList uses the first entry whose states match, and the empty
     * set matches everything, so it must come last. Activated labels get the theme colour; all
     * others get the theme's text colour.
     */
    private ColorStateList getCustomizedTextColor(){
        final int[] colors;
        ThemeHelper themeHelper = ThemeHelper.getInstance(getContext());
        final int[][] states = new int[][] {
                new int[] { android.R.attr.state_activated}, // activated
                new int[] { } // empty
        };

        colors = new int[] {
                themeHelper.themeColor,
                themeHelper.textColor
        };

        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }

    /**
     * Checks the system 24-hour setting, not this view's own mode, and does nothing when that
     * setting is on.
     */
    public void adjustFor12HourLayout() {
        if (DateFormat.is24HourFormat(getContext())) {
            return;
        }

        View timeHeader = findViewById(getResourceIdByName("time_header"));
        LinearLayout timeLayout = (LinearLayout) findViewById(getResourceIdByName("time_layout"));
        View minuteTextView = (TextView) findViewById(getResourceIdByName("minutes"));
        RadioGroup amPmLayout = (RadioGroup) findViewById(getResourceIdByName("ampm_layout"));
        // In landscape the header's height becomes wrap-content, a weighted spacer is inserted at
        // index 2 of its parent, and the AM/PM group is re-anchored to the right of the whole time
        // row with no side margins.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            //change header height
            timeHeader.setLayoutParams(new LinearLayout.LayoutParams(
                    timeHeader.getLayoutParams().width,
                    LayoutParams.WRAP_CONTENT));

            //add Space view to right side
            ViewGroup orgParent = (ViewGroup) timeHeader.getParent();
            View space = new View(getContext());
            space.setLayoutParams(new LinearLayout.LayoutParams(1, 0, 1f));
            orgParent.addView(space, 2);
            timeLayout.setGravity(Gravity.CENTER_VERTICAL);
            timeLayout.setPaddingRelative(0, 0, 0, 0);

            //resposition AM PM radio button to right of time layout
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) amPmLayout.getLayoutParams();
            // The old position rules are cleared first, because a leftover BELOW or LEFT_OF rule
            // would fight the new RIGHT_OF anchor.
            rlp.removeRule(RelativeLayout.BELOW);
            rlp.removeRule(RelativeLayout.ABOVE);
            rlp.removeRule(RelativeLayout.LEFT_OF);
            rlp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp.addRule(RelativeLayout.RIGHT_OF, timeLayout.getId());
            rlp.setMarginEnd(0);
            rlp.setMarginStart(0);
        } else {

            //change header height
            ViewGroup.LayoutParams params = timeHeader.getLayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;
            timeHeader.setLayoutParams(params);

            //set margin between time and AM PM button
            int dp08 = (int) (8.0f * getContext().getResources().getDisplayMetrics().density);

            //resposition AM PM radio button to right of minute label
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) amPmLayout.getLayoutParams();
            // In portrait, baseline alignment is also cleared, and the group is anchored right of
            // the minutes with an 8 dp start gap.
            rlp.removeRule(RelativeLayout.BELOW);
            rlp.removeRule(RelativeLayout.ABOVE);
            rlp.removeRule(RelativeLayout.LEFT_OF);
            rlp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp.removeRule(RelativeLayout.ALIGN_BASELINE);
            rlp.addRule(RelativeLayout.RIGHT_OF, minuteTextView.getId());
            rlp.setMarginEnd(0);
            rlp.setMarginStart(dp08);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // On touch-down, ancestors are asked not to intercept for the rest of the gesture, so for
        // example an enclosing scroll view cannot take over a drag on the clock. Returning false
        // still lets the picker's children receive every event.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return false;
    }

    @Override
    public void setIs24HourView(Boolean is24HourView) {
        super.setIs24HourView(is24HourView);

        //change time_layout padding and header end margin
        View timeHeader = findViewById(getResourceIdByName("time_header"));
        LinearLayout timeLayout = (LinearLayout) findViewById(getResourceIdByName("time_layout"));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) timeHeader.getLayoutParams();
        // Reads the mode back after super has applied it. In 12-hour mode the header gets an end
        // margin of 35 dp in portrait or 10 dp in landscape (105 px versus 30 px at density 3). In
        // 24-hour mode the margin is 0 and the time row's padding is cleared.
        if (!is24HourView()) {
            int dpValue = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                    35 : 10;
            params.setMarginEnd(dpToPx(dpValue));
        } else {
            params.setMarginEnd(dpToPx(0));
            if (timeLayout != null) {
                timeLayout.setPadding(0, 0, 0, 0);
            }
        }
    }
}
