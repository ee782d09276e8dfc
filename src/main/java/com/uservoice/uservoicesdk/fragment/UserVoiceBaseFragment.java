package com.uservoice.uservoicesdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * The SDK's screens: the view is inflated from setupLayout, saved state is given back, then init, setupView,
 * setupAdapter and setupEvent run in that order; reset undoes setupEvent when the view goes.
 */
public abstract class UserVoiceBaseFragment extends Fragment {
    protected static final String TAG = "UserVoiceBaseFragment";
    private View mRootView;

    protected abstract int setupLayout();

    protected abstract void init();

    protected abstract void setupView(View view);

    protected abstract void setupAdapter();

    protected abstract void setupEvent();

    /** Whether the screen listens to the SDK's events. */
    protected abstract boolean enableEventBus();

    protected void reset() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    protected void onNewIntent(Intent intent) {
    }

    /** True when the screen has dealt with Back itself. */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(setupLayout(), container, false);
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        init();
        setupView(mRootView);
        setupAdapter();
        setupEvent();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        reset();
        super.onDestroyView();
    }

    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    public void popBackStack() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
    }

    public void setTitle(int resId) {
        getActivity().setTitle(resId);
    }

    public void showToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }
}
