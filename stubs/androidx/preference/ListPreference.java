// Stand-in for androidx.preference's ListPreference: the platform android.preference.ListPreference.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Shows the platform's own list dialog, not one from PreferenceFragmentCompat.
 */
public class ListPreference extends android.preference.ListPreference implements Preference {
    private boolean visible = true;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            notifyHierarchyChanged();
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }
}
