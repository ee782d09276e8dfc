package search;

/**
 * A container for resource id of an xml resource.
 *
 */
public class SearchIndexableResource extends SearchIndexableData {
    /**
     * Set only through the constructor; no other field ties the resource to its owner.
     */
    public int xmlResId;

    /**
     * @param rank         The rank associated with this provider navigation component
     * @param xmlResId     The xml resource id of an xml resource
     * @param className    The indexable target class name
     * @param iconResId    The icon resource id associated with this provider
     */
    public SearchIndexableResource(final int rank, final int xmlResId, final String className,
            final int iconResId) {
        // The superclass sets userId to -1, the default locale and enabled true before the
        // arguments are assigned.
        super();
        this.rank = rank;
        this.xmlResId = xmlResId;
        this.className = className;
        this.iconResId = iconResId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SearchIndexableResource[");
        // The base string is nested inside, giving
        // "SearchIndexableResource[SearchIndexableData[...], xmlResId: n]".
        sb.append(super.toString());
        sb.append(", xmlResId: " + xmlResId);
        sb.append("]");
        return sb.toString();
    }
}
