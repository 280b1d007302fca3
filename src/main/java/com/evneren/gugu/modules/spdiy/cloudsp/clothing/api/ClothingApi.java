/*
 * Issues the wardrobe requests as static calls that keep no state. Each call passes a query-string
 * path to Request.build, sets a numeric method code, hands the caller's typed callback to
 * sendRequest and returns the Request. The two fetches use code 0, while the purchase uses code 1.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.model.Asset;
import com.evneren.gugu.data.model.clothing.ClothingAllPackageInfo;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingTabResult;

public class ClothingApi {

    /**
     * 衣橱全身购
     */
    private static final String API_GET_ALL_PACKAGE_INFO = "?m=Api&c=Spdiy&a=get_buy_all_package_and_set_info_rmb";

    /**
     * 衣橱全身购订单
     */
    private static final String API_BUY_ALL_CLOTHING = "?m=Api&c=Spdiy&a=buy_all_package_and_set";

    /**
     * 衣橱 tab数据
     *
     * @param callback 回调
     * @return Request
     */
    @SuppressWarnings("unused")
    public static Request getSpShopCategory(SingleTypeCallback<ClothingTabResult> callback) {
        // The category path is written inline rather than held in a constant, and the reply is
        // typed as a ClothingTabResult.
        return Request.build("?m=Api&c=Spdiy&a=shop_category_tag").setMethod(0).sendRequest(callback);
    }

    /**
     * 新版衣橱页面全身购
     *
     * @param callback request callback
     * @return request
     */
    @SuppressWarnings("unused")
    public static Request getSpShopAllPackageInfo(SingleTypeCallback<ClothingAllPackageInfo> callback) {
        return Request.build(API_GET_ALL_PACKAGE_INFO).setMethod(0).sendRequest(callback);
    }

    /**
     * 衣橱全身购下单
     *
     * @param callback request callback
     * @return request
     */
    @SuppressWarnings("unused")
    public static Request buyAllClothing(SingleTypeCallback<Asset> callback) {
        // This call uses method code 1, unlike the two fetches, and its callback is typed for an
        // Asset.
        return Request.build(API_BUY_ALL_CLOTHING).setMethod(1).sendRequest(callback);
    }
}
