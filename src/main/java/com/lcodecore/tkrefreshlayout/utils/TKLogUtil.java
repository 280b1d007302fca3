/*
 * Prints a message to standard output, but only while the constant DEBUG is true.
 */
package com.lcodecore.tkrefreshlayout.utils;

public class TKLogUtil {
    private static final boolean DEBUG = false;
    public static void i(String msg) {
        if (DEBUG){
            System.out.println(msg);
        }
    }
}
