// Stand-in for the Umeng feedback SDK (com.umeng.fb): reaches no feedback server; the conversation is kept in memory and sync reports no replies.
package com.umeng.fb.util;

public final class Res {
    private static String packageName;

    private Res() {}

    public static void setPackageName(String name) {
        packageName = name;
    }
}
