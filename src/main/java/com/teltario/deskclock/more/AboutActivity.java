/*
 * Shows an About screen as a preferences list inside a collapsing-toolbar layout. Its entries open
 * the license dialog, web pages and other activities, and one is a usage-data switch. The activity
 * inflates the layout, reuses or creates the fragment tagged "settings_about" and places it in the
 * content frame. The fragment loads its entries from XML and attaches a click or change handler to
 * each. Tapping the license entry disables it and shows the EULA dialog; when the dialog is
 * dismissed it calls the activity through its listener interface, and the activity calls back into
 * the fragment to re-enable the entry. Three entries are hidden unless the device reports the CN
 * SKU.
 */
package com.teltario.deskclock.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.teltario.deskclock.R;
import com.teltario.deskclock.PrefsUtil;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import analytics.Analytics;
import base.BaseActivity;
import app.resources.ThemeHelper;
import app.alarm.util.DeviceUtil;

public class AboutActivity extends BaseActivity implements EulaDialogFragment.DialogEventListener {

    /**
     * Fragment shown in the content frame, held so the dialog-dismissed callback can reach it. It
     * is assigned in onCreate, so that callback depends on onCreate having run.
     */
    AboutFragment aboutFragment;

    /** Eula Dialog dismissed event implementation */
    @Override
    public void onDialogDismissed() {
        // Re-enables the license entry that onUseLicenseClick disabled, so the dialog can be
        // opened again.
        aboutFragment.refreshLicensePreference();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The style is applied to the theme before View.inflate below, so the inflated views are
        // built with the extra style attributes.
        if (DeviceUtil.isCnSku()) {
            // Apply the CN SKU preference style
            getTheme().applyStyle(R.style.AsusResCnPreferenceStyle, true);
        }

        View layout = View.inflate(this, R.layout.big_title_base_layout, null);
        ThemeHelper.applyActivityPadding(layout);
        setContentView(layout);

        // The title is set on both the collapsing toolbar and the toolbar, so it shows whether the
        // bar is expanded or collapsed.
        CollapsingToolbarLayout collapsingToolbar =
                layout.findViewById( R.id.collapsing_toolbar );
        collapsingToolbar.setTitle( getResources().getString(R.string.about) );

        Toolbar toolbar = (Toolbar)layout.findViewById(R.id.toolbar);
        toolbar.setTitle( getResources().getString(R.string.about) );
        // Making the toolbar the action bar lets its items, including android.R.id.home, be
        // dispatched to the fragment's onOptionsItemSelected.
        setSupportActionBar(toolbar);

        // Display the fragment as the main content.
        aboutFragment = (AboutFragment)findOrCreateFragment();
        // The fragment under the same tag is reused when the activity is recreated. This keeps one
        // About fragment in the frame, and the aboutFragment field points to the instance that is
        // actually shown.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, aboutFragment, "settings_about")
                .commit();
    }

    private AboutFragment findOrCreateFragment() {
        // Looks the fragment up by the tag used in the replace transaction; null on first launch,
        // when a new one is created.
        AboutFragment fragment = (AboutFragment) getSupportFragmentManager().findFragmentByTag("settings_about");
        if (fragment == null) {
            fragment = new AboutFragment();
        }
        return fragment;
    }

    /**
     * Builds the About preferences in onCreate rather than in onCreatePreferences.
     */
    public static class AboutFragment extends PreferenceFragmentCompat {

        private static final String logTag = DeviceUtil.logPrefix+"AboutFragment";

        /**
         * The activity and the application context are captured in onCreate; the activity is used
         * for intents, dialogs and finish, and the context for Analytics.init.
         */
        private Activity activity;
        private Context context;
        /**
         * Kept so the click handler can disable it and refreshLicensePreference can re-enable it.
         */
        private Preference useLicensePreference;

        /**
         * PreferenceFragmentCompat requires this override, so it is left empty.
         */
        @Override
        public void onCreatePreferences(Bundle savedState, String rootKey) {
            // Preferences are loaded in onCreate.
        }

        @Override
        public void onCreate(Bundle savedState) {
            // super.onCreate must run first, because it sets up the preference manager that
            // setStorageDefault and addPreferencesFromResource use.
            super.onCreate(savedState);
            activity = getActivity();
            context = activity.getApplicationContext();

            // Without this the fragment would not receive onOptionsItemSelected, which handles the
            // home item.
            setHasOptionsMenu( true );

            // Load the preferences from an XML resource
            getPreferenceManager().setStorageDefault();
            // The entries app_version, use_license, privacy_policy, use_notice and
            // open_source_licenses are used without null checks, so this resource must define
            // them. The last three are null-checked.
            addPreferencesFromResource(R.xml.about_preferences);

            // Show the app version
            Preference versionPreference = findPreference("app_version");
            try {
                // Reads versionName for this app's own package. If the lookup throws, the trace is
                // printed and the summary stays as defined in the XML.
                String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                versionPreference.setSummary(version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            useLicensePreference = this.findPreference("use_license");
            useLicensePreference.setOnPreferenceClickListener(this::onUseLicenseClick);

            Preference privacyPolicyPreference = this.findPreference("privacy_policy");
            privacyPolicyPreference.setOnPreferenceClickListener(this::onPrivacyPolicyClick);

            Preference useNoticePreference = this.findPreference("use_notice");
            useNoticePreference.setOnPreferenceClickListener(this::onTermsOfUseClick);

            Preference openSourceLicensePreference = this.findPreference("open_source_licenses");
            openSourceLicensePreference.setOnPreferenceClickListener(this::onOpenSourceLicensesClick);

            // Disable Personal Data Statement Preference in Global SKU
            Preference personalDataStatementPreference = this.findPreference("personal_data_statement");
            // Hidden, not removed: the click listener is still attached below whenever the entry
            // exists.
            if (!DeviceUtil.isCnSku()) {
                if (personalDataStatementPreference != null) {
                    personalDataStatementPreference.setVisible(false);
                }
            }
            if (personalDataStatementPreference != null) {
                personalDataStatementPreference.setOnPreferenceClickListener(this::onPersonalDataStatementClick);
            }

            // Disable Share Usage Data Statement Preference in Global SKU
            SwitchPreference shareUsageDataPreference = (SwitchPreference)this.findPreference("share_usage_data");
            if (!DeviceUtil.isCnSku()) {
                if (shareUsageDataPreference != null) {
                    shareUsageDataPreference.setVisible(false);
                }
            }
            if (shareUsageDataPreference != null) {
                // The lambda passes the captured SwitchPreference along with the callback's
                // Preference, so the handler can call setChecked without a cast.
                shareUsageDataPreference.setOnPreferenceChangeListener((Preference preference, Object newValue) -> onShareUsageDataChanged(shareUsageDataPreference, preference, newValue));
            }

            // Disable Case No. Preference in Global SKU
            Preference caseoNumberPreference = this.findPreference("case_number");
            if (!DeviceUtil.isCnSku()) {
                if (caseoNumberPreference != null) {
                    caseoNumberPreference.setVisible(false);
                }
            }
            if (caseoNumberPreference != null) {
                caseoNumberPreference.setOnPreferenceClickListener(this::onCaseNumberClick);
            }
        }

        /**
         * Disabling the entry blocks a second tap from stacking another dialog; onDialogDismissed
         * re-enables it through refreshLicensePreference. Returning false leaves the preference's
         * default click handling in place.
         */
        private boolean onUseLicenseClick(Preference preference) {
            useLicensePreference.setEnabled(false);

            EulaDialogFragment.DialogType dialogType = EulaDialogFragment.DialogType.EULA;
            EulaDialogFragment dialog = EulaDialogFragment.newInstance(dialogType);
            // The type name, EULA, doubles as the fragment tag.
            dialog.show(getFragmentManager(), dialogType.name());
            return false;
        }

        /**
         * Opens the URL from a string resource in whichever app handles ACTION_VIEW. If none
         * exists, a short toast is shown instead of letting the exception escape.
         */
        private boolean onPrivacyPolicyClick(Preference preference) {
            String privacyPolicyUrl = getContext().getString(R.string.asus_commonui_privacy_policy_url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
            // Brings an existing instance of the handling activity in the task to the front rather
            // than starting another.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(getContext(), getContext().getString(R.string.asus_commonui_no_url_handler), Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Same flow as onPrivacyPolicyClick, using the terms-of-use URL resource.
         */
        private boolean onTermsOfUseClick(Preference preference) {
            String termsOfUseUrl = getContext().getString(R.string.asus_commonui_terms_of_use_notice_url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(termsOfUseUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(getContext(), getContext().getString(R.string.asus_commonui_no_url_handler), Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Explicit intent to an activity class in this package; returning false leaves default
         * handling in place.
         */
        private boolean onOpenSourceLicensesClick(Preference preference) {
            Intent it = new Intent(activity, OpenSourceLicensesActivity.class);
            startActivity(it);
            return false;
        }

        private boolean onPersonalDataStatementClick(Preference preference) {
            Intent it = new Intent(activity, OnDevicePersonalDataStatementActivity.class);
            startActivity(it);
            return false;
        }

        /**
         * Returning false stops the framework from saving newValue itself. Turning the switch on
         * saves the state through setChecked, which persists it. Turning it off only shows the
         * confirmation dialog, so the switch stays on until the user presses the dialog's button.
         */
        private boolean onShareUsageDataChanged(SwitchPreference preference, Preference preference_, Object newValue) {
            if ((Boolean)newValue) {
                preference.setChecked(true);
                Analytics.init(this.context);
                Log.i(logTag, "Enable share usage data");
            } else {
                showShareUsageDialog(preference).show();
            }
            return false;
        }

        /**
         * Builds but does not show the dialog; onShareUsageDataChanged calls show(). It is not
         * cancelable and has one button, so it closes only through disableShareUsageData.
         */
        private AlertDialog showShareUsageDialog(final SwitchPreference preference) {
            return new AlertDialog.Builder(activity)
                    .setMessage(R.string.share_usage_data_dialog_content)
                    .setCancelable(false)
                    .setPositiveButton(R.string.share_usage_data_dialog_button, (dialog, which) -> disableShareUsageData(dialog, which))
                    .create();
        }

        private void disableShareUsageData(DialogInterface dialog, int which) {
            // commit() writes synchronously, so the false value is stored before the process is
            // ended below; an asynchronous apply() might not finish in time.
            PrefsUtil.getDefaultSharedPreferences(activity).edit()
                    .putBoolean("share_usage_data", false)
                    .commit();

            // Restart App
            Intent mStartActivity = Intent.makeRestartActivityTask(activity.getPackageManager()
                    .getLaunchIntentForPackage(activity.getPackageName()).getComponent());
            // makeRestartActivityTask clears the task and targets the app's launcher activity. The
            // start request is sent before exit(0) ends this process, so the app comes back in a
            // fresh process.
            activity.startActivity(mStartActivity);
            Runtime.getRuntime().exit(0);
            Log.i(logTag, "Disable share usage data");
        }

        /**
         * Opens a fixed web address with an implicit ACTION_VIEW intent; the entry that triggers
         * it is visible only on CN devices.
         */
        private boolean onCaseNumberClick(Preference preference) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://beian.miit.gov.cn/"));
            startActivity(intent);
            return false;
        }

        /* Call by activity */
        public void refreshLicensePreference() {
            // Null if called before this fragment's onCreate has run.
            if (null != useLicensePreference) {
                useLicensePreference.setEnabled(true);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // Theme setup needs the view the superclass built, so it runs after
            // super.onCreateView.
            ThemeHelper.setupPreferenceFragment(this, view);
            return view;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The home item closes the whole activity; any other item goes to the default
            // handling.
            switch (item.getItemId()) {
                case android.R.id.home :
                    activity.finish();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
    }
}
