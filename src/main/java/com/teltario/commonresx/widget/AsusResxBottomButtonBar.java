package com.teltario.commonresx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teltario.deskclock.R;

/**
 * Bottom bar of the edit screens: a cancel and a done button side by side. The screen hands a
 * click listener to both (BaseActivity.setupBottomButtonBar) and tells them apart by id.
 */
public class AsusResxBottomButtonBar extends LinearLayout {

    public AsusResxBottomButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        addButton(context, R.id.menu_item_cancel, android.R.string.cancel);
        addButton(context, R.id.menu_item_done, R.string.done);
    }

    private void addButton(Context context, int id, int text) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setId(id);
        button.setText(text);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }
}
