// Stand-in for a plain androidx.preference.Preference row (androidx's Preference is an interface in
// these stand-ins, so preference XML names this class for a row with only a title and summary).
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class PlainPreference extends android.preference.Preference implements Preference {
    private boolean visible = true;

    public PlainPreference(Context context, AttributeSet attrs) {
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
