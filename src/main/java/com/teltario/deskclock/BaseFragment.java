/*
 * Base fragment that, in onCreate, caches the host activity as a Context, its Resources and the
 * shared ThemeHelper for subclasses; these fields are null before onCreate runs.
 */
package com.teltario.deskclock;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import app.theme.ThemeHelper;

public class BaseFragment extends Fragment {

    protected Context activity;
    protected Resources resources;
    protected ThemeHelper appSettings;

    public BaseFragment() {
        super();
    }

    /**
     * Empty hooks for subclasses to override.
     */
    public void refreshView() {}

    public void releaseView() {}

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        this.resources = activity.getResources();
        appSettings = ThemeHelper.getInstance(activity);
    }
}
