// Stand-in for the Alibaba MTL log SDK's (obfuscated) context holder: returns the running application.
package com.alibaba.mtl.log;

import android.app.ActivityThread;
import android.content.Context;

public class a_2 {
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
