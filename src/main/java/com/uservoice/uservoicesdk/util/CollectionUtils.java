package com.uservoice.uservoicesdk.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class CollectionUtils {

    /** The list without repeated elements, each kept at its first position. */
    public static <T> List<T> removeDuplicateWithOrder(List<T> list) {
        return new ArrayList<T>(new LinkedHashSet<T>(list));
    }
}
