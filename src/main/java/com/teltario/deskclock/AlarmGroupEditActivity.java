/*
 * Lets the user pick one alarm group from a checkable list and returns the choice to the caller.
 * The list starts with a none entry of id 0, followed by the stored groups sorted by label.
 * GroupAdapter draws a row checked when its id equals selectedGroup. Tapping a row or checking its
 * box logs the change, stores the new id and redraws the list. finish hands selectedGroup back
 * under ALARM_GROUP, and the value is carried across recreation in the saved state.
 */
package com.teltario.deskclock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import analytics.Analytics;
import base.BaseActivity;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlarmGroupEditActivity extends BaseActivity {
    /**
     * Id of the chosen group, where 0 is the none entry.
     */
    private int selectedGroup = 0;

    /**
     * Compares lowercased labels in the default locale, so apple, Banana and cherry sort in that
     * order despite the capital B.
     */
    private static void sortByLabel(ArrayList arrayList) {
        arrayList.sort(new Comparator<AlarmGroup>() {
            public int compare(AlarmGroup alarmGroup, AlarmGroup alarmGroup2) {
                return alarmGroup.getLabel().toLowerCase().compareTo(alarmGroup2.getLabel().toLowerCase());
            }
        });
    }

    /**
     * Leaving through the home item also goes through here, so the caller always gets a result
     * holding the current choice, even when it is unchanged.
     */
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("ALARM_GROUP", this.selectedGroup);
        setResult(-1, intent);
        super.finish();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.big_title_base_layout);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        getLayoutInflater().inflate(R.layout.alarm_group_edit_activity, (ViewGroup) findViewById(R.id.content_frame));
        collapsingToolbarLayout.setTitle(getResources().getString(R.string.alarm_group_title));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle((CharSequence) getResources().getString(R.string.alarm_group_title));
        setSupportActionBar(toolbar);
        // Saved state takes precedence over the intent extra so that recreation keeps the user's
        // pick; with neither present, the choice stays 0.
        if (bundle != null) {
            this.selectedGroup = bundle.getInt("ALARM_GROUP");
        } else if (getIntent() != null) {
            this.selectedGroup = getIntent().getIntExtra("ALARM_GROUP", 0);
        }
        // Entry with id 0 stands for "no group"
        AlarmGroup alarmGroup = new AlarmGroup(0, getString(R.string.ring_none));
        ArrayList arrayList = new ArrayList(Collections.singletonList(alarmGroup));
        ArrayList groups = AlarmGroupStore.getGroups(this);
        // Without stored groups the list holds only the none entry.
        if (groups != null) {
            sortByLabel(groups);
            arrayList.addAll(groups);
        }
        ListView listView = (ListView) findViewById(R.id.item_list);
        setupEdgeToEdge(listView);
        listView.setAdapter(new GroupAdapter(this, arrayList));
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        // For the home item, super still runs after finish has been called.
        return super.onOptionsItemSelected(menuItem);
    }

    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("ALARM_GROUP", this.selectedGroup);
    }

    public class GroupAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final ArrayList items;

        public GroupAdapter(Context context, ArrayList arrayList) {
            this.inflater = LayoutInflater.from(context);
            this.items = arrayList;
        }

        public AlarmGroup getItem(int position) {
            return (AlarmGroup) this.items.get(position);
        }

        public int getCount() {
            return this.items.size();
        }

        /**
         * Row ids are simply positions.
         */
        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are recycled: a new view gets a ViewHolder in its tag, and a reused view
            // returns the one it already has.
            if (view == null) {
                view = this.inflater.inflate(R.layout.alarm_group_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                viewHolder.label = (TextView) view.findViewById(R.id.label);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final AlarmGroup item = getItem(position);
            // Listeners are replaced on every bind, so a recycled row acts on the item now at its
            // position rather than the one it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Analytics.logGroupChange(AlarmGroupEditActivity.this.selectedGroup, item.getId());
                    AlarmGroupEditActivity.this.selectedGroup = item.getId();
                    GroupAdapter.this.notifyDataSetChanged();
                }
            });
            // At this point a recycled row still carries its previous checkbox listener, which the
            // pressed check below keeps from acting on this change made from code.
            viewHolder.checkBox.setChecked(item.getId() == AlarmGroupEditActivity.this.selectedGroup);
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Only react to the user's own taps, not to setChecked from binding
                    if (compoundButton.isPressed()) {
                        // Only checking a box selects a group; unchecking the current one leaves
                        // selectedGroup as it is.
                        if (isChecked) {
                            Analytics.logGroupChange(AlarmGroupEditActivity.this.selectedGroup, item.getId());
                            AlarmGroupEditActivity.this.selectedGroup = item.getId();
                            // Redrawing unchecks the row that was selected before, leaving only
                            // the new choice checked.
                            GroupAdapter.this.notifyDataSetChanged();
                        }
                    }
                }
            });
            viewHolder.label.setText(item.getLabel());
            return view;
        }

        private class ViewHolder {
            CheckBox checkBox;
            TextView label;
        }
    }
}
