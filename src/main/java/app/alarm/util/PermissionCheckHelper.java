/*
 * Runs the location permission flow for an Activity: an optional explanation dialog, then the
 * runtime request for coarse and fine location, then, after a refusal with no rationale due, a
 * dialog leading to the app's settings page. Activity calls go through a PermissionRequester that
 * holds the activity weakly. Flow state sits in fields set by requestLocationPermission, such as
 * callback, permission name, title resource and whether the rationale was due. It also sits in two
 * default-preference flags per permission name, one for the first explanation dialog and one for
 * whether the explanation may still show. The host must forward onRequestPermissionsResult here.
 */
package app.alarm.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.deskclock.R;
import com.teltario.deskclock.PrefsUtil;

import java.lang.ref.WeakReference;

public class PermissionCheckHelper {

    private static final String logTag = DeviceUtil.logPrefix + "PermissionCheckHelper";

    /**
     * Index 0 is coarse and index 1 is fine. Both need a due rationale in
     * requestLocationPermission, and both are always requested together with code 200.
     */
    private static final String[] locationPermissions = {
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    };
    
    /**
     * Wraps the Activity calls the flow needs, so the helper never holds the Activity strongly.
     */
    private interface PermissionRequester {
        boolean shouldShowRationale(String permission);
        void requestPermissions(String[] permissions, int requestCode);
        int checkPermission(String permission);
        void startActivityForResult(Intent intent, int requestCode);
    }

    /**
     * onPermissionGranted follows any granted result, onRefreshRequested follows Cancel on the
     * explanation dialog, and onShowSettingsPrompt replaces the settings dialog when
     * showDialogOnDeny is false. onPermissionDenied covers the other refusals.
     */
    public interface PermissionCallback {
        void onPermissionGranted();
        void onRefreshRequested();
        void onPermissionDenied();
        void onShowSettingsPrompt();
    }

    /**
     * Once the activity has been collected, each method degrades: the rationale reads false,
     * checks read PERMISSION_DENIED, and launches only log an error.
     */
    private static class ActivityPermissionRequester implements PermissionRequester {
        private final WeakReference activityRef;

        public ActivityPermissionRequester(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean shouldShowRationale(String permission) {
            Activity activity = (Activity) activityRef.get();
            if (activity != null) {
                return activity.shouldShowRequestPermissionRationale(permission);
            }
            return false;
        }

        @Override
        public void requestPermissions(String[] permissions, int requestCode) {
            Activity activity = (Activity) activityRef.get();
            if (activity != null) {
                activity.requestPermissions(permissions, requestCode);
            } else {
                Log.e(logTag, "requestPermission, activity is null");
            }
        }

        @Override
        public int checkPermission(String permission) {
            Activity activity = (Activity) activityRef.get();
            if (activity != null) {
                return activity.checkSelfPermission(permission);
            }
            // A collected activity counts as not granted, so isAnyLocationGranted is false then.
            return PackageManager.PERMISSION_DENIED;
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            Activity activity = (Activity) activityRef.get();
            if (activity != null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                Log.e(logTag, "startActivityForResult, activity is null");
            }
        }
    }

    private PermissionCallback callback = null;
    private String permissionName = null;
    /**
     * Stays -1 until requestLocationPermission sets it. It is then passed to the dialogs as the
     * resource of the feature name shown in their texts.
     */
    private int titleResId = -1;

    /**
     * Holds whether the rationale was due for both location permissions when
     * requestLocationPermission last ran, with true before the first run.
     * onRequestPermissionsResult compares it with the rationale state after the answer.
     */
    private boolean allPermissionsGranted = true;
    /**
     * Set on a refused result: true when the rationale is still due for every returned permission.
     */
    private boolean granted = false;
    /**
     * Chooses between the settings dialog and the callback's onShowSettingsPrompt when a refusal
     * comes with no rationale due before or after.
     */
    private boolean showDialogOnDeny = true;
    private FragmentManager fragmentManager = null;
    private String packageName = null;

    private SharedPreferences preferences = null;

    private PermissionCheckHelper.PermissionRequester requester = null;

    private void notifyCallbackRefresh() {
        if (callback != null) {
            callback.onRefreshRequested();
        }
    }

    public PermissionCheckHelper(Activity activity) {
        fragmentManager = activity.getFragmentManager();
        requester = new PermissionCheckHelper.ActivityPermissionRequester(activity);
        // Both constructors do the same setup; only this one keeps the default showDialogOnDeny of
        // true.
        initFromActivity(activity);
    }

    public PermissionCheckHelper(Activity activity, boolean showDialogOnDeny) {
        fragmentManager = activity.getFragmentManager();
        requester = new PermissionCheckHelper.ActivityPermissionRequester(activity);
        this.showDialogOnDeny = showDialogOnDeny;
        initFromActivity(activity);
    }

    /**
     * Plain concatenation for later HTML parsing: "Clock" becomes "<b>Clock</b>".
     */
    public static String wrapInBold(String text) {
        return "<b>" + text + "</b>";
    }

    /**
     * Only fine location maps to text, and any other name gives "", which wrapInBold turns into
     * empty bold tags. A null name throws NullPointerException, as a switch on a null String does.
     */
    public static String getPermissionRationale(Context context, String permissionName) {
        String rationale = "";
        switch(permissionName) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                rationale = context.getResources().getString(R.string.permission_location);
                break;
            default:
                break;
        }
        return rationale;
    }

    /**
     * The action string is the platform's application-details settings action, with a URI such as
     * "package:a.b" selecting the app.
     */
    public static Intent createAppSettingsIntent(String packageName) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.parse("package:" + packageName);
        intent.setData(uri);
        return intent;
    }

    private void initFromActivity(Activity activity) {
        packageName = activity.getPackageName();
        preferences = PrefsUtil.getDefaultSharedPreferences(activity);
    }

    private boolean isCoarseGranted() {
        boolean granted = (requester.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
        Log.i(logTag, "isCoarsePermissionGranted: " + granted);
        return granted;
    }

    private boolean isFineGranted() {
        boolean granted = (requester.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED);
        Log.i(logTag, "isFinePermissionGranted: " + granted);
        return granted;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // A null context gives false without any permission check.
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions(String[] permissions, int requestCode) {
        requester.requestPermissions(permissions, requestCode);
    }

    private void showPermissionDialog(int DlgId) {
        Bundle arguments = new Bundle();
        arguments.putInt("funExpStringId", titleResId);
        arguments.putString("permission", permissionName);
        // Each dialog gets a fresh click handler bound to this dialog id, and the handler holds
        // this helper only weakly.
        PermissionRationaleDialog.showDialog(fragmentManager, DlgId, arguments, new PermissionCheckHelper.PermissionDialogClickHandler(this, DlgId));
    }

    public void requestLocationPermission(PermissionCallback notifyCallback, boolean popupNoFirst) {
        titleResId = R.string.location_title;
        permissionName = Manifest.permission.ACCESS_FINE_LOCATION;
        callback = notifyCallback;

        // Does nothing at all, not even a callback, when coarse or fine location is already
        // granted.
        if (!isAnyLocationGranted()) {
            allPermissionsGranted = requester.shouldShowRationale(locationPermissions[0]) &&
                                    requester.shouldShowRationale(locationPermissions[1]);
            boolean protoDlgGone = !getPrefBoolean("POPUP_EXP_DLG_" + permissionName, true);
            // Either the rationale is due for both permissions, or the explanation flag is still
            // set, which is the default. On a fresh install the rationale is false for both and
            // the flag is true, so this branch runs.
            if (allPermissionsGranted || !protoDlgGone) 
            {
                if (popupNoFirst) {
                    // With popupNoFirst, the explanation dialog shows only while the first-dialog
                    // flag is set. Once either of its buttons clears the flag, this path neither
                    // requests nor calls back.
                    if (getPrefBoolean("POPUP_FIRST_DLG_" + permissionName, true)) {
                        showPermissionDialog(100);
                    }
                } else {
                    // Dlg for requesting permission
                    requestPermissions(locationPermissions, 200);
                }
            } else {
                // Reached once the explanation flag is cleared and the rationale is not due for
                // both, so the system request is made directly.
                requestPermissions(locationPermissions, 200);
            }
        }
    }

    protected boolean getPrefBoolean(String key, boolean defaultValue) {
        if (preferences != null) {
            return preferences.getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public boolean isOnlyCoarseGranted() {
        return !isFineGranted() && isCoarseGranted();
    }

    /**
     * The literal key equals "POPUP_FIRST_DLG_" plus the ACCESS_FINE_LOCATION constant, the same
     * key the explanation dialog's buttons clear.
     */
    public boolean isFirstLocationDialog() {
        boolean first = true;
        if (preferences != null) {
            first = preferences.getBoolean("POPUP_FIRST_DLG_android.permission.ACCESS_FINE_LOCATION", true);
        }
        return first;
    }

    public boolean isAnyLocationGranted() {
        return isFineGranted() || isCoarseGranted();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, such as the 100 used by NotificationPermissionHelper, are ignored.
        if (requestCode == 200) {
            boolean permissionGranted = false;
            for (int grantResult : grantResults) {
                // A single grant wins: [DENIED, GRANTED] gives true. Empty grantResults give false
                // and are handled as a refusal.
                permissionGranted = permissionGranted || (grantResult == PackageManager.PERMISSION_GRANTED);
            }

            if (permissionGranted) {
                if (callback != null) {
                    callback.onPermissionGranted();
                }
                return;
            }

            // Is the rationale still shown for every permission?
            granted = true;
            // An empty permissions array leaves granted true, which leads to onPermissionDenied.
            for (String permission : permissions) {
                granted = granted && requester.shouldShowRationale(permission);
            }

            // The rationale is no longer shown, so stop showing the explanation dialog
            if (allPermissionsGranted && !granted) {
                String popup_exp_key = "POPUP_EXP_DLG_" + permissionName;
                if (getPrefBoolean(popup_exp_key, true)) {
                    setPrefBoolean(popup_exp_key, false);
                }
            }

            // The rationale was due neither before nor after, for example false both times after
            // repeated refusals, so the user is pointed to settings. Every other combination,
            // including the one that just cleared the flag, reports onPermissionDenied.
            if (!allPermissionsGranted && !granted) {
                // Show dialog to tell user how he/she can change the permission in settings.
                if (showDialogOnDeny) {
                    showPermissionDialog(101);
                } else {
                    if (callback != null) {
                        callback.onShowSettingsPrompt();
                    }
                }
            } else {
                if (callback != null) {
                    callback.onPermissionDenied();
                }
            }
        }
    }

    /**
     * Shows the explanation dialog (id 100) or the settings-guide dialog (id 101), one at a time
     * under a fixed fragment tag.
     */
    public static class PermissionRationaleDialog extends DialogFragment {

        public interface PermissionDialogListener {
            void onClick(DialogInterface dialog, int which);
        }

        /**
         * If the listener has been collected, a button click does nothing beyond the dialog's own
         * closing.
         */
        private static class WeakClickListener implements DialogInterface.OnClickListener {
            private final WeakReference listenerRef;

            public WeakClickListener(PermissionDialogListener listener) {
                listenerRef = new WeakReference<>(listener);
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionDialogListener listener = (PermissionDialogListener) listenerRef.get();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        }

        /**
         * The title stays plain text, and the message is parsed from HTML once here.
         */
        private static class DialogText {

            public DialogText(String title, String message) {
                this.title = title;
                this.message = Html.fromHtml(message);
            }

            public String title = null;
            public Spanned message = null;
        }

        private Context context = null;
        private PermissionDialogListener listener = null;

        /**
         * A null manager throws IllegalArgumentException. Any dialog already added under the tag
         * is dismissed, so a new one replaces it.
         */
        public static void dismissExisting(FragmentManager fm) {
            if (fm == null) {
                throw new IllegalArgumentException("FragmentManager was null");
            }

            DialogFragment last = (DialogFragment) fm.findFragmentByTag("tagMyDialogFragment");
            if (last != null) {
                last.dismiss();
            }
        }

        /**
         * Reads the context set in onCreate, which runs before onCreateDialog. An unknown dlgId
         * gives an empty title and message.
         */
        private DialogText buildDialogText(int dlgId, String permissionName, int resourceId) {
            Resources resources = context.getResources();
            String appName = wrapInBold(resources.getString(R.string.app_label));
            String settings = wrapInBold(resources.getString(R.string.Location_service_set));
            String permission = wrapInBold(getPermissionRationale(context, permissionName));
            String funName = resources.getString(resourceId);
            String title = "";
            String message = "";
            // For 100 the message formats app name, permission text and feature name, in that
            // order. For 101 it formats the settings label and the permission text.
            switch (dlgId) {
                case 100:
                    title = resources.getString(R.string.insight_permission_request_title);
                    message = resources.getString(R.string.permission_request_explanation, appName, permission, funName);
                    break;
                case 101:
                    title = resources.getString(R.string.can_not_access_title, funName);
                    message = resources.getString(R.string.guide_to_permit_permission, settings, permission);
                    break;
            }
            return new DialogText(title, message);
        }

        public static void showDialog(FragmentManager fm, int dialogId, Bundle arguments, PermissionRationaleDialog.PermissionDialogListener listener) {
            if (arguments == null) {
                throw new IllegalArgumentException("Bundle was null");
            }
            // The caller's Bundle is modified by adding dlg_id before it becomes the fragment's
            // arguments.
            PermissionRationaleDialog.dismissExisting(fm);
            arguments.putInt("dlg_id", dialogId);
            PermissionRationaleDialog dialog = new PermissionRationaleDialog();
            // The listener lives only in a field, not in the arguments, so an instance recreated
            // from saved state has no listener and its buttons only close it.
            dialog.setListener(listener);
            dialog.setArguments(arguments);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, "tagMyDialogFragment");
            // commitAllowingStateLoss lets the dialog be added even after the activity saved its
            // state, at the cost of the add not being restored with that state.
            ft.commitAllowingStateLoss();
        }

        public void setListener(PermissionDialogListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            context = getActivity();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            // Missing arguments or a missing dlg_id fall back to the base DialogFragment dialog.
            if (arguments == null) return super.onCreateDialog(savedInstanceState);

            int dialogId = arguments.getInt("dlg_id", -1);
            if (-1 == dialogId) return super.onCreateDialog(savedInstanceState);

            // Both buttons share one listener, and the which argument tells them apart.
            DialogInterface.OnClickListener clickListener = new WeakClickListener(listener);
            String permissionName = arguments.getString("permission");
            int resourceId = arguments.getInt("funExpStringId");
            DialogText dialogText = buildDialogText(dialogId, permissionName, resourceId);

            Dialog result = null;
            switch (dialogId) {
                case 100:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                                        .setPositiveButton(android.R.string.ok, clickListener)
                                                        .setNegativeButton(android.R.string.cancel, clickListener);
                    // Only dialog 100 is made non-cancelable; 101 can still be closed with back,
                    // though not by touching outside.
                    setCancelable(false);

                    View content = LayoutInflater.from(builder.getContext())
                                                 .inflate(R.layout.asusres_permission_request_dialog_layout, null);
                    ImageView icon = (ImageView) content.findViewById(R.id.icon);
                    icon.setImageResource(R.drawable.asusres_ic_location_permission_request_dialog);

                    TextView title = (TextView) content.findViewById(R.id.title);
                    TextView message = (TextView) content.findViewById(R.id.description);

                    title.setText(dialogText.title);
                    message.setText(dialogText.message);
                    builder.setView(content);
                    result = builder.create();
                    break;

                case 101:
                    result = new AlertDialog.Builder(getActivity())
                                    .setTitle(dialogText.title)
                                    .setMessage(dialogText.message)
                                    .setPositiveButton(R.string.Location_service_set, clickListener)
                                    .setNegativeButton(android.R.string.cancel, clickListener)
                                    .create();
                    break;
            }

            // An id other than 100 or 101 leaves result null, and a base dialog is returned
            // instead.
            if (null != result) {
                result.setCanceledOnTouchOutside(false);
            } else {
                result = super.onCreateDialog(savedInstanceState);
            }
            return result;
        }
    }

    /**
     * Holds the helper weakly, so an open dialog does not keep it alive; a click after collection
     * is ignored.
     */
    private static class PermissionDialogClickHandler implements PermissionRationaleDialog.PermissionDialogListener {

        private final WeakReference ownerRef;
        private final int dialogId;

        public PermissionDialogClickHandler(PermissionCheckHelper owner, int dialogId) {
            ownerRef = new WeakReference<>(owner);
            this.dialogId = dialogId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionCheckHelper owner = (PermissionCheckHelper) ownerRef.get();
            if (owner == null) {
                return;
            }
            // Both buttons clear the first-dialog flag, so with popupNoFirst the explanation
            // dialog does not appear again.
            if (dialogId == 100) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        owner.setPrefBoolean("POPUP_FIRST_DLG_" + owner.permissionName, false);
                        // allPermissionsGranted still holds the value computed when
                        // requestLocationPermission opened this dialog, and the result comparison
                        // uses it.
                        owner.requestPermissions(locationPermissions, 200);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        owner.setPrefBoolean("POPUP_FIRST_DLG_" + owner.permissionName, false);
                        owner.notifyCallbackRefresh();
                        break;
                    default:
                        break;
                }
            } else if (dialogId == 101) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = createAppSettingsIntent(owner.packageName);
                    try {
                        // Code 200 is reused here, but the platform delivers this result to
                        // onActivityResult, not to onRequestPermissionsResult. A failure to start
                        // the activity, such as no handler for the intent, is logged.
                        owner.requester.startActivityForResult(intent, 200);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(logTag, "launch installed app details activity failed: " + e.getMessage());
                    }
                }
            } 
        }
    }

    /**
     * Without preferences the write is silently skipped, and getPrefBoolean keeps returning its
     * defaults.
     */
    protected void setPrefBoolean(String key, boolean value) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean(key, value);
                editor.apply();
            }
        }
    }

}
