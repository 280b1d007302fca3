/*
 * Folds the null check into the emptiness check for collections and maps, so callers need no
 * separate null test.
 */
package com.evneren.lib.core.common;

import java.util.Collection;
import java.util.Map;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
