// Stand-in for the Tencent MTA analytics SDK (com.tencent.wxop.stat): reports nothing to any server; values come from this device only.
package com.tencent.wxop.stat.common;

public class UserInfo {
    private final String userId;
    private final String mac;
    private final int userType;

    public UserInfo(String userId, String mac, int userType) {
        this.userId = userId;
        this.mac = mac;
        this.userType = userType;
    }

    public String getUserId() { return userId; }

    public String getMac() { return mac; }

    public int getUserType() { return userType; }
}
