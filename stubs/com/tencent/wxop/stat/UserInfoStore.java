// Stand-in for the Tencent MTA analytics SDK (com.tencent.wxop.stat): reports nothing to any server; values come from this device only.
package com.tencent.wxop.stat;

import android.content.Context;

import com.tencent.wxop.stat.common.UserInfo;

public class UserInfoStore {
    private static UserInfoStore instance;

    private UserInfo userInfo;

    public static synchronized UserInfoStore getInstance(Context context) {
        if (instance == null) instance = new UserInfoStore();
        return instance;
    }

    /** A device-local user: a random id kept for the process, no mac, user type 0. */
    public synchronized UserInfo getUserInfo(Context context) {
        if (userInfo == null) userInfo = new UserInfo(java.util.UUID.randomUUID().toString(), null, 0);
        return userInfo;
    }
}
