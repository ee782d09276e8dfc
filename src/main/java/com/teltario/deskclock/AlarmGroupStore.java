/*
 * Persists the alarm groups as one Gson-serialized JSON array under the key GROUP_INFO in a
 * private preferences file. Every change reads the whole array, changes the parsed objects in
 * memory and writes the whole array back through saveGroups, so edits to objects returned by
 * getGroups or getGroup are lost unless saved. A missing key means no groups: readers return null,
 * and writers either start a new list or do nothing.
 */
package com.teltario.deskclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.alarm.util.DeviceUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AlarmGroupStore {
    private static final String TAG = DeviceUtil.logPrefix + "AlarmGroupSharedPreference";

    /**
     * An empty list is started when nothing is stored yet, so the first group added creates the
     * key.
     */
    public static void addGroup(Context context, AlarmGroup group) {
        Log.i(TAG, "addGroup: " + group.toString());
        ArrayList<AlarmGroup> groups = getGroups(context);
        if (groups == null) {
            groups = new ArrayList<AlarmGroup>();
        }
        if (!groups.contains(group)) {
            groups.add(group);
            saveGroups(context, groups);
        }
    }

    public static void editGroup(Context context, int id, String label) {
        Log.i(TAG, "editGroup, id: " + id + ", label: " + label);
        ArrayList<AlarmGroup> groups = getGroups(context);
        if (groups == null) {
            Log.w(TAG, "editGroup fail, no group found in share preference");
            return;
        }
        // Only the first group with a matching id is relabelled, and it is saved inside the loop
        // because the method returns right after.
        for (AlarmGroup group : groups) {
            if (group.getId() == id) {
                group.setLabel(label);
                saveGroups(context, groups);
                return;
            }
        }
        Log.w(TAG, "editGroup fail, can't get this group in share preference");
    }

    public static ArrayList<AlarmGroup> getGroups(Context context) {
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(context, "com.teltario.deskclock_group",
                Context.MODE_PRIVATE);
        // Returns null when the key has never been written; addGroup, editGroup and removeGroups
        // all check for null rather than for an empty list.
        if (prefs.contains("GROUP_INFO")) {
            String jsonString = prefs.getString("GROUP_INFO", null);
            Gson gson = new Gson();
            AlarmGroup[] groupArry = gson.fromJson(jsonString, AlarmGroup[].class);
            // Arrays.asList is fixed-size, so it is copied into an ArrayList that callers can add
            // to and remove from.
            List<AlarmGroup> groupList = Arrays.asList(groupArry);
            return new ArrayList<AlarmGroup>(groupList);
        }
        return null;
    }

    public static AlarmGroup getGroup(Context context, int id) {
        SharedPreferences prefs = PrefsUtil.getSharedPreferences(context, "com.teltario.deskclock_group",
                Context.MODE_PRIVATE);
        if (prefs.contains("GROUP_INFO")) {
            String jsonString = prefs.getString("GROUP_INFO", null);
            Gson gson = new Gson();
            AlarmGroup[] groupArry = gson.fromJson(jsonString, AlarmGroup[].class);
            // Parses the whole array to find one group and returns the first match, or null when
            // no id matches or nothing is stored.
            for (AlarmGroup group : groupArry) {
                if (group.getId() == id) {
                    return group;
                }
            }
        }
        return null;
    }

    public static void removeGroups(Context context, Integer[] idsToRemove) {
        ArrayList<AlarmGroup> groups = getGroups(context);
        if (groups != null) {
            for (int id : idsToRemove) {
                // The break right after remove is required, because continuing a for-each loop
                // over a list that was just changed throws ConcurrentModificationException; each
                // id therefore removes at most one group.
                for (AlarmGroup group : groups) {
                    if (group.getId() == id) {
                        groups.remove(group);
                        break;
                    }
                }
            }
            saveGroups(context, groups);
        }
    }

    private static void saveGroups(Context context, ArrayList<AlarmGroup> groups) {
        SharedPreferences.Editor editor = PrefsUtil.getSharedPreferences(context,
                "com.teltario.deskclock_group", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String groupString = gson.toJson(groups);
        editor.putString("GROUP_INFO", groupString);
        // apply writes to disk asynchronously, while reads from the same preferences see the new
        // value at once.
        editor.apply();
        Log.i(TAG, "saveGroup: " + groupString);
    }
}
