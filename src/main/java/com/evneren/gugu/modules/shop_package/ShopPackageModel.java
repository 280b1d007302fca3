/*
 * Client for the gift-pack endpoints: each request method sends a GET-style request through
 * Request and never returns data directly. It posts a ShopPackageEvent on the default EventBus
 * whose type is the endpoint constant, with actionResult true plus parsed data on success and
 * false with no data on failure. Subscribers tell results apart by comparing event.type with these
 * constants, and CLICK_MENU_ITEM shares the same event type for local menu taps.
 */
package com.evneren.gugu.modules.shop_package;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.shop_package.event.ShopPackageEvent;
import com.evneren.gugu.modules.shop_package.val.ShopPackageInfoVal;
import com.evneren.gugu.modules.shop_package.val.ShopPackageSourceInfoVal;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("all")
public class ShopPackageModel extends AbsApi {

    /**
     * Module and controller parts passed to Request.constructApi to build each endpoint path.
     */
    private static final String API_M = "Api";
    private static final String API_C = "Giftpack";

    //获取礼包素材来源详情
    public static final String GET_GIFTPACK_RES_LIST = Request.constructApi(API_M, API_C, "get_giftpack_res_list");

    //获取礼包信息
    public static final String GET_GIFTPACK_INFO = Request.constructApi(API_M, API_C, "get_giftpack_info");

    //素材详情
    public static final String CLICK_MENU_ITEM = "click_menu_item";


    /**
     * The activity is handed to AbsApi and reused for each RequestCallback.
     */
    public ShopPackageModel(Activity activity) {
        super(activity);
    }

    //获取素材来源信息
    public void GetGiftPackResListRequest(String giftPackResId) {
        // Sends giftPackResId as the giftpack_res_id URL parameter.
        Request.build(GET_GIFTPACK_RES_LIST).setMethod(0).addUrlParams("giftpack_res_id", giftPackResId).sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult apiResult) {
                JsonObject jsonObject = apiResult.getData().getAsJsonObject();
                // Reads only the "list" array of the response data, parsed into
                // ShopPackageSourceInfoVal items.
                ArrayList<ShopPackageSourceInfoVal> models = JSONHelper.getList(jsonObject.get("list").toString(), ShopPackageSourceInfoVal.class);
                ShopPackageEvent event = new ShopPackageEvent();
                event.type = GET_GIFTPACK_RES_LIST;
                event.data = models;
                event.actionResult = true;
                EventBus.getDefault().post(event);
            }

            @Override
            protected void onFail(Exception e, String toast) {
                ShopPackageEvent event = new ShopPackageEvent();
                event.type = GET_GIFTPACK_RES_LIST;
                event.actionResult = false;
                EventBus.getDefault().post(event);
            }
        });
    }

    // 获取礼包信息
    public void GetGiftPackInfoRequest(String giftpackId) {
        // Sends giftpackId as giftpack_id; the ShopPackageFragment onResult handler consumes the
        // event.
        Request.build(GET_GIFTPACK_INFO).setMethod(0).addUrlParams("giftpack_id", giftpackId).sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult apiResult) {
                // Parses the whole success payload into one ShopPackageInfoVal.
                ShopPackageInfoVal data = apiResult.getSuccess(ShopPackageInfoVal.class);
                ShopPackageEvent event = new ShopPackageEvent();
                event.type = GET_GIFTPACK_INFO;
                event.data = data;
                event.actionResult = true;
                EventBus.getDefault().post(event);
            }

            @Override
            protected void onFail(Exception e, String toast) {
                // Failure events have no data, so subscribers must check actionResult before
                // reading it.
                ShopPackageEvent event = new ShopPackageEvent();
                event.type = GET_GIFTPACK_INFO;
                event.actionResult = false;
                EventBus.getDefault().post(event);
            }
        });
    }
}
