/*
 * Extras whose map can be written through set. Construction copies another extras' entries into
 * this object's own map, so later writes here leave the source's map unchanged.
 */
package app.viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MutableExtras extends CreationExtras {

    public MutableExtras() {
        this(null, 1, null);
    }

    public MutableExtras(CreationExtras creationExtras) {
        getMap().putAll(creationExtras.getMap());
    }

    // Default-argument constructor: bit 0 of the mask selects the empty extras.
    public MutableExtras(CreationExtras extras, int i4, DefaultConstructorMarker marker) {
        this((i4 & 1) != 0 ? CreationExtras.EmptyExtras.INSTANCE : extras);
    }

    @Override
    public Object get(Key key) {
        return getMap().get(key);
    }

    /**
     * Replaces any value already stored under the key.
     */
    public final void set(Key key, Object obj) {
        getMap().put(key, obj);
    }
}
