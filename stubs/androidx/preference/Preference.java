// Stand-in for androidx.preference's Preference: the members the app calls, served by the platform
// android.preference classes that every stand-in preference here extends.
package androidx.preference;

import android.content.Context;

/**
 * An interface here, unlike the library's class; the default methods assume the implementor
 * extends android.preference.Preference.
 */
public interface Preference {

    interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    String getKey();

    Context getContext();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void setSummary(int summaryResId);

    void setSummary(CharSequence summary);

    CharSequence getSummary();

    void setTitle(CharSequence title);

    CharSequence getTitle();

    void setLayoutResource(int layoutResId);

    void setVisible(boolean visible);

    boolean isVisible();

    default void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        ((android.preference.Preference) this).setOnPreferenceChangeListener(listener == null ? null
                : (preference, newValue) -> listener.onPreferenceChange((Preference) preference, newValue));
    }

    default void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        ((android.preference.Preference) this).setOnPreferenceClickListener(listener == null ? null
                : preference -> listener.onPreferenceClick((Preference) preference));
    }
}
