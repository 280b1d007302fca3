// Stand-in for the Tencent MTA analytics SDK (com.tencent.wxop.stat): reports nothing to any server; values come from this device only.
package com.tencent.wxop.stat;

public class StatSpecifyReportedInfo {
    private String appKey;
    private String installChannel;
    private String version;
    private boolean important;

    public String getAppKey() { return appKey; }

    public String getInstallChannel() { return installChannel; }

    public String getVersion() { return version; }

    public boolean isImportant() { return important; }
}
