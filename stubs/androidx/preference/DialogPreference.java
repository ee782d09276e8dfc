// Stand-in for androidx.preference's DialogPreference: a platform preference whose click asks the hosting
// PreferenceFragmentCompat to show its dialog (onDisplayPreferenceDialog), with the XML's dialogLayout.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public abstract class DialogPreference extends android.preference.Preference implements Preference {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private boolean visible = true;
    private final int dialogLayoutResId;
    private final CharSequence dialogTitle;

    public DialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read only as a direct resource reference on the XML element; the library's attributes
        // can also come from styles or themes.
        dialogLayoutResId = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "dialogLayout", 0);
        int titleId = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "dialogTitle", 0);
        dialogTitle = titleId != 0 ? context.getText(titleId) : null;
    }

    public int getDialogLayoutResource() {
        return dialogLayoutResId;
    }

    public CharSequence getDialogTitle() {
        return dialogTitle != null ? dialogTitle : getTitle();
    }

    @Override
    public boolean callChangeListener(Object newValue) {
        return super.callChangeListener(newValue);
    }

    /** androidx form of the initial-value callback: the default value from XML, or null. */
    protected void onSetInitialValue(Object defaultValue) {
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        onSetInitialValue(restorePersistedValue ? null : defaultValue);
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
