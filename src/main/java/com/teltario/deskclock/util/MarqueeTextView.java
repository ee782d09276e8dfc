/*
 * Turns an end-ellipsized TextView into a repeating marquee once its window gains focus, and
 * reports itself as always focused so the marquee keeps scrolling.
 */
package com.teltario.deskclock.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import app.alarm.util.DeviceUtil;

@SuppressLint("AppCompatCustomView")
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * TextView scrolls a marquee only for a focused or selected view, so always answering true
     * lets it run without real input focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused) {
            if (TextUtils.TruncateAt.END.equals(getEllipsize())) {
                setEllipsize(TextUtils.TruncateAt.MARQUEE);
                setMarqueeRepeatLimit(DeviceUtil.marqueeRepeatLimit);
            }
            super.onWindowFocusChanged(focused);
        }
    }
}
