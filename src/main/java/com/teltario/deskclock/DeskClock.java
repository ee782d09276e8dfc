/*
 * Keeps one fragment per tab in the FragmentManager, tagged "tab" plus the tab number. Each
 * fragment is created the first time its tab is chosen and after that is only shown or hidden.
 * selectTab is the one path that switches tabs: it normalises the number, commits at once, then
 * records selectedTab and redraws the tab bar. selectedTab then routes the add button, a repeat
 * tap and activity results to the shown fragment, and it is saved so the same tab comes back after
 * recreation.
 */
package com.teltario.deskclock;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.deskclock.timer.TimerFragment;

import app.alarm.util.DeviceUtil;
import base.BaseActivity;

/**
 * The launcher screen: the alarm, world clock and timer tabs, chosen by the int extra
 * "deskclock.select.widget.tab" (0 alarms, 1 world clock, 3 timer), and the add button that the shown
 * tab answers.
 */
public class DeskClock extends BaseActivity {
    public static final String SELECT_TAB = "deskclock.select.widget.tab";
    /**
     * Read index by index with TAB_VIEWS, so both arrays must keep the same length and order; tab
     * number 2 is never used.
     */
    private static final int[] TABS = {0, 1, 3};
    private static final int[] TAB_VIEWS = {R.id.tab_alarm, R.id.tab_world_clock, R.id.tab_timer};

    /**
     * Stays -1 until the first selectTab call in onCreate.
     */
    private int selectedTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.desk_clock);
        for (int i = 0; i < TABS.length; i++) {
            final int tab = TABS[i];
            findViewById(TAB_VIEWS[i]).setOnClickListener(v -> onTabClicked(tab));
        }
        findViewById(R.id.fab).setOnClickListener(v -> {
            BaseFragment fragment = getFragment(selectedTab);
            if (fragment != null) {
                fragment.refreshView();
            }
        });
        // A saved state takes precedence over the launching intent; when neither has the extra,
        // the alarm tab is shown.
        int tab = savedInstanceState != null ? savedInstanceState.getInt(SELECT_TAB, 0)
                : getIntent().getIntExtra(SELECT_TAB, 0);
        selectTab(tab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the newest intent; the tab changes only when this
        // intent carries the extra.
        setIntent(intent);
        if (intent.hasExtra(SELECT_TAB)) {
            selectTab(intent.getIntExtra(SELECT_TAB, 0));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECT_TAB, selectedTab);
    }

    private void onTabClicked(int tab) {
        // A tap on the tab already shown does not select it again but calls releaseView on its
        // fragment.
        if (tab == selectedTab) {
            BaseFragment fragment = getFragment(tab);
            if (fragment != null) {
                fragment.releaseView();
            }
        } else {
            selectTab(tab);
        }
    }

    private static String tag(int tab) {
        return "tab" + tab;
    }

    private BaseFragment getFragment(int tab) {
        return (BaseFragment) getFragmentManager().findFragmentByTag(tag(tab));
    }

    private static BaseFragment newFragment(int tab) {
        switch (tab) {
            case 1:
                return new WorldClockFragment();
            case 3:
                return new TimerFragment();
            default:
                return new AlarmFragment();
        }
    }

    /** Shows {@code tab}; an unknown tab number shows the alarms. */
    void selectTab(int tab) {
        // For example, 2 or the starting -1 both become 0.
        if (tab != 1 && tab != 3) {
            tab = 0;
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int other : TABS) {
            Fragment fragment = fm.findFragmentByTag(tag(other));
            if (other == tab) {
                // Looking up by tag reuses a fragment the FragmentManager already holds, including
                // one restored after recreation, so no second copy is added.
                if (fragment == null) {
                    fragment = newFragment(tab);
                    transaction.add(R.id.fragment_container, fragment, tag(tab));
                } else {
                    transaction.show(fragment);
                }
                fragment.setUserVisibleHint(true);
            } else if (fragment != null) {
                transaction.hide(fragment);
                fragment.setUserVisibleHint(false);
            }
        }
        // commitNow applies the changes before it returns, so a getFragment call made right after
        // finds the new fragment.
        transaction.commitNow();
        selectedTab = tab;
        refreshTabState();
    }

    /** Marks the shown tab in the tab bar. */
    public void refreshTabState() {
        for (int i = 0; i < TABS.length; i++) {
            TextView tabView = findViewById(TAB_VIEWS[i]);
            tabView.setSelected(TABS[i] == selectedTab);
        }
    }

    /** Weather and locations need the network: says so when there is none. */
    public void showWarning() {
        if (!DeviceUtil.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.no_network_warning, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the shown tab's fragment gets the result.
        BaseFragment fragment = getFragment(selectedTab);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
