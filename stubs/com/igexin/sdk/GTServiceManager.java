// Stand-in for the Getui push SDK (com.igexin.sdk): reaches no push server; nothing is ever delivered.
package com.igexin.sdk;

import android.content.Context;

public final class GTServiceManager {
    /** Set by the push service when it runs; this stand-in never runs one, so it stays null. */
    public static Context context;

    private GTServiceManager() {}
}
