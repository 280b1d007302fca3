/*
 * Records editor and creation events through the shared analytics manager, with each static method
 * mapping one user action to a fixed action id. Some calls also attach one value under an event
 * key, such as a resource name or a rotation label.
 */
package com.evneren.gugu.create.views.android.view.util;

import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.model.res;

public class CreateDiyUmengUtil {
    /**
     * Takes no arguments and sends the action id alone, as do the other argument-free methods
     * here.
     */
    public static void clickCreateMale(){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A200);
    }

    public static void clickCreateFemale(){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A201);
    }

    public static void clickDeleteDiy(){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A202);
    }

    public static void clickEditDiy(){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A203);
    }

    public static void clickPrepareBack(){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A204);
    }

    public static void clickDiyReset(){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A205);
    }

    public static void clickDiyCreateBack(){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A206);
    }

    public static void saveDiySuccess(){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A209);
    }


    public static void clickDiyClear(){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A208);
    }

    public static void clickDiyMenu(int menu1, int menu2){
    }

    /**
     * diyRes must be non-null, since its name becomes the event value; the menu indices are not
     * sent.
     */
    public static void clickResDiy(int menu1, int menu2, res diyRes){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A206, UMEventKey.UM_E206, diyRes.getName());
    }

    public static void clickCreateResDiy(int menu1, int menu2, res diyRes){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A211, UMEventKey.UM_E211, diyRes.getName());
    }

    public static void clickProjectDiyMenu(int menu1, int menu2){
    }

    /**
     * The value is the literal prefix followed by the position, so position 2 is sent as
     * oritation2.
     */
    public static void clickTurn(int trunPosition){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A210, UMEventKey.UM_E210, "oritation"+trunPosition);
    }
}
