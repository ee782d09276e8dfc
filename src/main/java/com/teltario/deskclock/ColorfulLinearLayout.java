package com.teltario.deskclock;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The vertical wrapper that MyViewManager puts around a screen's content, under the filler view
 * for a translucent status bar.
 */
public class ColorfulLinearLayout extends LinearLayout {
    public ColorfulLinearLayout(Context context) {
        super(context);
    }
}
