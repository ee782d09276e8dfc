// Stand-in for androidx.preference's PreferenceCategory: a group drawn as a category header row.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceCategory extends PreferenceGroup {

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.preferenceCategoryStyle);
    }

    /** The header row itself takes no clicks. */
    @Override
    public boolean isEnabled() {
        return false;
    }

    /** Its preferences stay enabled unless the category was disabled on purpose. */
    @Override
    public boolean shouldDisableDependents() {
        return !super.isEnabled();
    }
}
