/*
 * Holds one page's analytics location key and two flags that UMAnalyticsManager.resume and pause
 * read to choose which tracking calls to make.
 */
package com.evneren.gugu.modules.analytics;

public class UMAnalyticsInfo {

    /**
     * Page name passed to page start and end; when it is null, resume and pause record nothing.
     */
    private String locationKey;

    //标记是否是Fragment中
    private boolean isFragment;

    //标记该Activity是否有Fragment
    private boolean hasFragment;

    public String getLocationKey() {
        return locationKey;
    }

    public void setLocationKey(String locationKey) {
        this.locationKey = locationKey;
    }

    public boolean isFragment() {
        return isFragment;
    }

    public void setIsFragment(boolean isFragment) {
        this.isFragment = isFragment;
    }

    public boolean isHasFragment() {
        return hasFragment;
    }

    public void setHasFragment(boolean hasFragment) {
        this.hasFragment = hasFragment;
    }
}
