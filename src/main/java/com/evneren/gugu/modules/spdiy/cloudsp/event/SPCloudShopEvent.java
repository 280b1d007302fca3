/*
 * Groups the event codes and bundle key strings used by the cloud shop views, with a small mutable
 * event object that takes package, tab and page ids in its constructor.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.event;

/**
 * 云剧互动商店 事件
 */

public class SPCloudShopEvent {

    public static final int EVENT_SP_CLOUD_SELECT_DATA = 31;
    /**
     * SPCloudSelectViewPageView sends this code with a bundle holding KEY_PACKAGE_ID as a string
     * and KEY_PACKAGE_NEW as an int.
     */
    public static final int EVENT_SP_CLOUD_UPDATE_HEADER_DATA = 30;


    public static final String KEY_PACKAGE_ID = "key_package_id";
    public static final String KEY_PACKAGE_NEW = "key_package_new";
    public static final String KEY_SELECT_DATA = "key_select_data";

    public static final String KEY_SELECT_LOCATION = "key_select_location";
    public static final String KEY_TAB_ID = "key_tab_id";

    public int packageId;
    public int tabId;
    public int pageId;

    public SPCloudShopEvent(int packageId, int tabId, int pageId) {
        this.packageId = packageId;
        this.tabId = tabId;
        this.pageId = pageId;
    }
}
