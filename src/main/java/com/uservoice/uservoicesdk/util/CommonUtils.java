/*
 * Treats a null collection the same as an empty one, so callers need no separate null check.
 */
package com.uservoice.uservoicesdk.util;

import java.util.Collection;

public class CommonUtils {

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
