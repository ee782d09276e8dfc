// Stand-in for androidx.preference's MultiSelectListPreference: the platform one.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Shows the platform's own dialog, not one from PreferenceFragmentCompat.
 */
public class MultiSelectListPreference extends android.preference.MultiSelectListPreference implements Preference {
    private boolean visible = true;

    public MultiSelectListPreference(Context context, AttributeSet attrs) {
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
