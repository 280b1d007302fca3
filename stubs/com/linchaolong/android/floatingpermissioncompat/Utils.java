// Stand-in for FloatingPermissionCompat's device Utils (com.linchaolong.android.floatingpermissioncompat): tells the maker from android.os.Build.
package com.linchaolong.android.floatingpermissioncompat;

import android.os.Build;

public class Utils {
    public static boolean isMeizu() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("meizu");
    }
}
