/*
 * Preference whose layout holds a MainSwitchBar and keeps its checked state and title in step with
 * that bar. Changes made from code go through setChecked, which also pushes the value to the bar
 * when the two differ. Flips on the bar reach onSwitchChanged, which updates only the stored
 * state, so neither side echoes back to the other. Each onBindViewHolder finds the bar, copies the
 * current state and title into it, and then registers the queued listeners. Before the first bind
 * switchBar is null, and title and state are only stored.
 */
package com.teltario.commonresx.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Switch;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.TwoStatePreference;

import java.util.ArrayList;
import java.util.List;

import mainswitch.SwitchListener;
import preferenceres.Styleable;
import resx.ResIds;
import resx.ResLayouts;

public class MainSwitchPreference extends TwoStatePreference implements SwitchListener {
    /**
     * Listeners waiting for the next bound bar; the code here only ever queues this preference.
     */
    private final List pendingListeners = new ArrayList<>();
    private MainSwitchBar switchBar;
    /**
     * Kept here so that a bar bound later still receives a title that was set before it existed.
     */
    private CharSequence title;

    public MainSwitchPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context, attributeSet);
    }

    private void initialize(Context context, AttributeSet attributeSet) {
        setLayoutResource(ResLayouts.asusresx_main_switch_layout);
        // The preference listens to its own bar so a flip on the bar reaches the preference state;
        // attached on every bind.
        pendingListeners.add(this);
        if (attributeSet != null) {
            // Reads android:title from the standard Preference attributes and routes it through
            // this class's setTitle, so it lands in the title field.
            TypedArray styledAttributes = context.obtainStyledAttributes(attributeSet, Styleable.Preference, 0, 0);
            setTitle(styledAttributes.getText(Styleable.Preference_android_title));
            styledAttributes.recycle();
        }
    }

    private void attachPendingListeners() {
        // Runs on every bind; the list is emptied after each pass except for the preference itself,
        // which every newly bound bar needs.
        for (SwitchListener switchListener : (List<SwitchListener>) pendingListeners) {
            switchBar.addSwitchListener(switchListener);
        }
        pendingListeners.clear();
        pendingListeners.add(this);
    }

    @Override // androidx.preference.TwoStatePreference
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        MainSwitchBar mainSwitchBar = switchBar;
        // Skipping when the bar already shows the value avoids setting the bar to the state it
        // already has.
        if (mainSwitchBar == null || mainSwitchBar.isChecked() == checked) {
            return;
        }
        switchBar.setChecked(checked);
    }

    public void updateChecked(boolean checked) {
        setChecked(checked);
        MainSwitchBar mainSwitchBar = switchBar;
        if (mainSwitchBar != null) {
            mainSwitchBar.setTitle(title);
            // onBindViewHolder relies on this method to bring a freshly found bar up to date with
            // both the state and the title.
            switchBar.refresh();
        }
    }

    @Override // androidx.preference.Preference
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.P(false);
        holder.Q(false);
        MainSwitchBar mainSwitchBar = (MainSwitchBar) holder.findViewById(ResIds.main_switch_bar);
        this.switchBar = mainSwitchBar;
        // The new bar is synced first and its listeners are attached only afterwards.
        updateChecked(isChecked());
        attachPendingListeners();
    }

    @Override // mainswitch.SwitchListener
    public void onSwitchChanged(Switch switchView, boolean checked) {
        // Calls super directly, so the bar, which already shows this value, is not set a second
        // time.
        super.setChecked(checked);
    }

    @Override // androidx.preference.Preference
    public void setTitle(CharSequence charSequence) {
        // Does not call super; the title is held only in this field and in the bar.
        this.title = charSequence;
        MainSwitchBar mainSwitchBar = this.switchBar;
        if (mainSwitchBar != null) {
            mainSwitchBar.setTitle(charSequence);
        }
    }
}
