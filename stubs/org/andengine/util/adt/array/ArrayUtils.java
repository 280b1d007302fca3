// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.util.adt.array;

public final class ArrayUtils {
    private ArrayUtils() { }

    public static <T> void reverse(T[] pArray) {
        for (int i = 0, j = pArray.length - 1; i < j; i++, j--) { T t = pArray[i]; pArray[i] = pArray[j]; pArray[j] = t; }
    }

    public static void reverse(int[] pArray) {
        for (int i = 0, j = pArray.length - 1; i < j; i++, j--) { int t = pArray[i]; pArray[i] = pArray[j]; pArray[j] = t; }
    }
}
