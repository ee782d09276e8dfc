// Stand-in for androidx.preference's PreferenceGroup: the platform android.preference.PreferenceGroup.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public abstract class PreferenceGroup extends android.preference.PreferenceGroup implements Preference {
    private boolean visible = true;

    public PreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
