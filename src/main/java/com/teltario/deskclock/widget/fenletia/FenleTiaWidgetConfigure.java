package com.teltario.deskclock.widget.fenletia;

import com.teltario.deskclock.widget.BaseWidgetConfigure;

public class FenleTiaWidgetConfigure extends BaseWidgetConfigure {

    @Override
    public void onConfigure(String prefPrefix, String stylesKey, String largeStyle) {
        // The widget type is set before the base configuration runs, so that configuration sees
        // type 1.
        setWidgetType(1);
        super.onConfigure(prefPrefix, stylesKey, largeStyle);
    }
}
