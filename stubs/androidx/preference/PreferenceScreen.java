// Stand-in for androidx.preference's PreferenceScreen: the root group of a preference fragment, holding
// the preferences that the platform inflater reads from XML.
package androidx.preference;

import android.content.Context;

public final class PreferenceScreen extends PreferenceGroup {

    PreferenceScreen(Context context, android.preference.PreferenceManager manager) {
        super(context, null, 0);
        onAttachedToHierarchy(manager);
    }

    /** Moves the preferences of an inflated platform screen into this one. */
    void addAll(android.preference.PreferenceGroup inflated) {
        while (inflated.getPreferenceCount() > 0) {
            android.preference.Preference preference = inflated.getPreference(0);
            inflated.removePreference(preference);
            addPreference(preference);
        }
        onAttachedToActivity();
    }
}
