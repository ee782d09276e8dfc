/*
 * Holds the public, mutable fields that describe one search-indexable entry, such as rank, key,
 * class, package, icon and intent target. The constructor sets defaults for user, locale and
 * enabled state, and toString prints every field for logging. Subclasses, such as
 * SearchIndexableResource, add their own fields and extend toString.
 */
package search;

import android.content.Context;

import java.util.Locale;

/**
 * Base class for search indexable data.
 *
 */
public abstract class SearchIndexableData {

    public Context context;
    public Locale locale;
    public boolean enabled;
    public int rank;
    public String key;
    public int userId;
    public String className;
    public String packageName;
    public int iconResId;
    public String intentAction;
    public String intentTargetPackage;
    public String intentTargetClass;

    public SearchIndexableData() {
        // A userId of -1 is the default when no user is assigned; locale is captured from the
        // default at construction and does not follow later locale changes.
        userId = -1;
        locale = Locale.getDefault();
        enabled = true;
    }

    /**
     * The context is printed through its own toString, and null fields appear as "null".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SearchIndexableData[");
        sb.append("context: " + context);
        sb.append(", locale: " + locale);
        sb.append(", enabled: " + enabled);
        sb.append(", rank: " + rank);
        sb.append(", key: " + key);
        sb.append(", userId: " + userId);
        sb.append(", className: " + className);
        sb.append(", packageName: " + packageName);
        sb.append(", iconResId: " + iconResId);
        sb.append(", intentAction: " + intentAction);
        sb.append(", intentTargetPackage: " + intentTargetPackage);
        sb.append(", intentTargetClass: " + intentTargetClass);
        sb.append("]");
        return sb.toString();
    }
}
