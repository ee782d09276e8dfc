/*
 * Runs one alarm or alarm-group change off the main thread: doInBackground passes the ids given to
 * execute to runAction, and onPostExecute calls notifyFinished. The first constructor builds an
 * UPDATE_ENABLED task that switches the given alarms on or off and, if given a LoaderManager and
 * callbacks, restarts loader 0 afterwards so its query runs again. The second builds a group task
 * that updates the stored group record and then rewrites the _group column of the listed alarms;
 * it sets no loader, so nothing is restarted.
 */
package com.teltario.deskclock;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class GroupUpdateTask extends AsyncTask<Integer,Void,Void> {

    public enum Action {
        UPDATE_ENABLED, ADD_GROUP, UPDATE_GROUP, REMOVE_GROUP
    }

    /**
     * Held weakly so the task does not keep the context alive; if it has been collected, runAction
     * does nothing.
     */
    private final WeakReference <Context> contextRef;
    private final Action action;
    private boolean enabled;
    private int groupId;
    private String groupLabel;
    private Integer[] idsToGroup;
    private Integer[] idsToUngroup;
    private LoaderManager loaderManager;
    private LoaderManager.LoaderCallbacks loaderCallbacks;

    GroupUpdateTask(Context context, boolean enabled, LoaderManager lm, LoaderManager.LoaderCallbacks callbacks) {
        contextRef = new WeakReference<Context>(context);
        action = Action.UPDATE_ENABLED;
        this.enabled = enabled;
        loaderManager = lm;
        loaderCallbacks = callbacks;
    }

    /**
     * Both id arrays must be non-null, since updateCityGroups loops over them; pass empty arrays
     * when there is nothing to move.
     */
    GroupUpdateTask(Context context, Action action, int groupId, String label, Integer[] idsToAdd, Integer[] idsToReduce) {
        contextRef = new WeakReference<Context>(context);
        this.action = action;
        this.groupId = groupId;
        this.groupLabel = label;
        this.idsToGroup = idsToAdd;
        this.idsToUngroup = idsToReduce;
    }

    private void updateCityGroups(Context context, Integer[] addList, Integer[] reduceList) {
        ContentResolver cr = context.getContentResolver();
        // Added ids are written before removed ones, so an id in both arrays ends with _group 0:
        // with groupId 5, adding {3} and removing {3} leaves alarm 3 at 0.
        for (int cityId : addList) {
            ContentValues values = new ContentValues();
            values.put("_group", groupId);
            cr.update(AlarmUtils.getAlarmUri(cityId), values, null, null);
        }
        for (int cityId : reduceList) {
            ContentValues values = new ContentValues();
            values.put("_group", 0);
            cr.update(AlarmUtils.getAlarmUri(cityId), values, null, null);
        }
    }

    protected Void runAction(Integer... ids) {
        Void result = null;
        final Context context = contextRef.get();
        if (context == null) {
            return result;
        }

        // For each group action the group record in preferences is changed before the alarm rows.
        switch (action) {
            case ADD_GROUP:
                AlarmGroupStore.addGroup(context, new AlarmGroup(groupId, groupLabel));
                updateCityGroups(context, idsToGroup, idsToUngroup);
                break;
            case UPDATE_GROUP:
                AlarmGroupStore.editGroup(context, groupId, groupLabel);
                updateCityGroups(context, idsToGroup, idsToUngroup);
                break;
            case REMOVE_GROUP:
                AlarmGroupStore.removeGroups(context, new Integer[]{groupId});
                updateCityGroups(context, idsToGroup, idsToUngroup);
                break;
            case UPDATE_ENABLED:
                // The ids here are the varargs passed to execute.
                AlarmUtils.setAlarms(context, ids, enabled);
                break;

            default:
                break;
        }

        return result;
    }

    protected void notifyFinished(Void result) {
        // Called here because onPostExecute delegates to this method instead of calling super
        // itself.
        super.onPostExecute(result);
        if (loaderManager != null && loaderCallbacks != null) {
            // Request the loader to re-run the query
            loaderManager.restartLoader(0, null, loaderCallbacks);
        }
    }

    @Override
    protected Void doInBackground(Integer... ids) {
        return runAction(ids);
    }

    @Override
    protected void onPostExecute(Void result) {
        notifyFinished(result);
    }

}
