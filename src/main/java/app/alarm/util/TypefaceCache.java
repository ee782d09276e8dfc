/*
 * Caches typefaces by family name, so each name is built once with Typeface.create in normal style
 * (0) until clearCache empties the cache.
 */
package app.alarm.util;

import android.graphics.Typeface;

import java.util.Hashtable;

public abstract class TypefaceCache {
    private static Hashtable unusedCache = new Hashtable();
    private static Hashtable typefaceCache = new Hashtable();

    public static void clearCache() {
        typefaceCache.clear();
    }

    public static Typeface getTypeface(String str) {
        // A null name throws from Hashtable.get, outside the try. A create that throws returns
        // null and caches nothing, so the next call tries again.
        Typeface typeface = (Typeface) typefaceCache.get(str);
        if (typeface != null) {
            return typeface;
        }
        try {
            Typeface typefaceCreate = Typeface.create(str, 0);
            typefaceCache.put(str, typefaceCreate);
            return typefaceCreate;
        } catch (Exception unused) {
            return null;
        }
    }
}
