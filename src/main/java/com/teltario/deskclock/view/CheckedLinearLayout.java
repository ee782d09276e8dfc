/*
 * Makes a whole row layout act as Checkable by passing check state to its child CheckedTextView
 * with id onoff, which it looks up once inflation finishes.
 */
package com.teltario.deskclock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.teltario.deskclock.R;

public class CheckedLinearLayout extends LinearLayout implements Checkable{
    private CheckedTextView onOffView;

    public CheckedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        // Expects onFinishInflate to have already found the onoff child.
        return onOffView.isChecked();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        onOffView = findViewById(R.id.onoff);
    }

    @Override
    public void setChecked(boolean checked) {
        // Before inflation finishes, or if no onoff child exists, the change is ignored.
        if (onOffView != null) {
            onOffView.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        if (onOffView != null) {
            onOffView.toggle();
        }
    }
}
