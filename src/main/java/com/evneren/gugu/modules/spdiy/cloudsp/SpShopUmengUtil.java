/*
 * Static helpers that each send one fixed UMeng event through the UMAnalyticsManager singleton.
 * They keep no state, so they can be called from anywhere in any order.
 */
package com.evneren.gugu.modules.spdiy.cloudsp;

import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;

public class SpShopUmengUtil {
    public static void back() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A501);
    }

    public static void goToDiy() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A502);
    }

    /**
     * Tab indices 0 to 4 map to five distinct action ids. For example, tabId 2 sends UM_A505,
     * while 5 or -1 sends nothing at all.
     */
    public static void selectTab(int tabId) {
        switch (tabId) {
            case 0:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A503);
                break;
            case 1:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A504);
                break;
            case 2:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A505);
                break;
            case 3:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A506);
                break;
            case 4:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A507);
                break;
            default:
                break;
        }
    }

    public static void swapAction() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A508);
    }

    public static void selectItem() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A509);
    }

    public static void buySuccess() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A510);
    }

    public static void notEnoughMoney() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A511);
    }
}
