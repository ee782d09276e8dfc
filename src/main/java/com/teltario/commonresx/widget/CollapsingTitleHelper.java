/*
 * Decides whether the screen is tall enough for an expanded title by comparing screen height in dp
 * with a minimum-height dimension that is converted from pixels to dp by dividing by display
 * density.
 */
package com.teltario.commonresx.widget;

import android.content.Context;

import java.lang.ref.WeakReference;

import resx.ResDimens;

public abstract class CollapsingTitleHelper {
    protected static boolean isTallEnoughForExpandedTitle(WeakReference weakReference) {
        return ((Context) weakReference.get()).getResources().getConfiguration().screenHeightDp > ((Context) weakReference.get()).getResources().getDimension(ResDimens.asusresx_allow_expanded_title_min_height) / ((Context) weakReference.get()).getResources().getDisplayMetrics().density;
    }
}
