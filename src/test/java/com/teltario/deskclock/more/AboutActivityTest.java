/*
 * Builds AboutActivity and clicks its fragment's preferences by key to check the version summary,
 * the EULA dialog, the licences page and, on a CN sku, the personal data statement and the
 * usage-sharing confirmation. click looks the key up in the RecyclerView's PreferenceGroupAdapter,
 * clicks that position and idles the main looper, so dialogs and started activities exist before
 * the assertions run.
 */
package com.teltario.deskclock.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.SwitchPreference;

import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static void click(AboutActivity.AboutFragment fragment, String key) {
        PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) fragment.getListView().getRecyclerAdapter();
        // getPreferenceAdapterPosition gives -1 for a key that is not shown, so the key must be
        // visible for the click to reach a row.
        fragment.getListView().performItemClick(null, adapter.getPreferenceAdapterPosition(key), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheEulaAndTheLicences() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        AboutActivity.AboutFragment fragment = about.aboutFragment;
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(version, ((Preference) fragment.findPreference("app_version")).getSummary());
        assertTrue(version != null && !version.isEmpty());
        // the CN-only rows stay hidden elsewhere
        assertEquals(-1, ((PreferenceGroupAdapter) fragment.getListView().getRecyclerAdapter())
                .getPreferenceAdapterPosition("share_usage_data"));

        Preference license = fragment.findPreference("use_license");
        click(fragment, "use_license");
        DialogFragment eula = (DialogFragment) about.getFragmentManager().findFragmentByTag("EULA");
        assertTrue(eula.getDialog().isShowing());
        // The licence row stays disabled while its dialog is open and is enabled again only after
        // the dismissal has been handled on the main looper.
        assertFalse(license.isEnabled());
        eula.getDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(license.isEnabled());

        click(fragment, "open_source_licenses");
        // The click starts the licences screen; its recorded intent is used to build that
        // activity.
        Intent started = shadowOf(about).getNextStartedActivity();
        OpenSourceLicensesActivity licences = Robolectric.buildActivity(OpenSourceLicensesActivity.class, started)
                .setup().get();
        assertTrue(((TextView) licences.findViewById(R.id.page_text)).getText().length() > 0);
    }

    @Test
    public void cnBuildShowsTheStatementAndAsksBeforeUsageSharingStops() {
        // The property is overridden before the activity is built, so the fragment sees the CN sku
        // when it creates its rows.
        ShadowSystemProperties.override("ro.build.asus.sku", "CN");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        AboutActivity.AboutFragment fragment = about.aboutFragment;
        click(fragment, "personal_data_statement");
        OnDevicePersonalDataStatementActivity statement = Robolectric.buildActivity(
                OnDevicePersonalDataStatementActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) statement.findViewById(R.id.page_text)).getText().length() > 0);

        SwitchPreference share = fragment.findPreference("share_usage_data");
        assertTrue(share.isChecked());
        click(fragment, "share_usage_data");
        // still shared until the user confirms the dialog (which restarts the app)
        assertTrue(share.isChecked());
        // The default of false in getBoolean means only a stored true passes, so the preference
        // was not changed by the click alone.
        assertTrue(PrefsUtil.getDefaultSharedPreferences(about).getBoolean("share_usage_data", false));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
