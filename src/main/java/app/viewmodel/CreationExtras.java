/*
 * Base type for extras held as key-to-value pairs in an insertion-ordered map, with lookup left to
 * subclasses. EmptyExtras is a shared singleton that returns null for every key.
 */
package app.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CreationExtras {

    private final Map map = new LinkedHashMap();

    public interface Key {
    }

    public abstract Object get(Key key);

    public final Map getMap() {
        return this.map;
    }

    public static final class EmptyExtras extends CreationExtras {
        public static final EmptyExtras INSTANCE = new EmptyExtras();

        private EmptyExtras() {
        }

        @Override
        public Object get(Key key) {
            return null;
        }
    }
}
