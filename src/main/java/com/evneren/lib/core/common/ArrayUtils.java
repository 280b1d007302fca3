/*
 * A null array and a zero-length array both count as empty.
 */
package com.evneren.lib.core.common;

public class ArrayUtils {

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
