package com.teltario.commonresx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;

/**
 * The app bar of the big-title screens: the title is shown expanded only where the screen is tall
 * enough for it.
 */
public class AsusResxAppBarLayout extends AppBarLayout {

    public AsusResxAppBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsusResxAppBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setExpanded(CollapsingTitleHelper.isTallEnoughForExpandedTitle(new WeakReference<>(context)));
    }

    /** Called with the screen's content view after a configuration change: re-checks the expanded title. */
    public void L(View content) {
        setExpanded(CollapsingTitleHelper.isTallEnoughForExpandedTitle(new WeakReference<>(getContext())));
        if (content != null) {
            content.requestLayout();
        }
    }
}
