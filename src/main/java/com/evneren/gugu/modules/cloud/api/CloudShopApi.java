/*
 * Builds and sends the cloud shop's HTTP requests. Each static method starts a Request from one
 * relative query-string path, adds that call's URL parameters, hands the caller's callback to
 * sendRequest and returns the Request. The callback receives the parsed result. Most shop-page and
 * search calls add system=android. The purchase and buy-all calls send only the package id, or
 * nothing at all. The two list calls that need a named list field set it on the callback before
 * sending.
 */
package com.evneren.gugu.modules.cloud.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleListTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.json2model.cloud.PackageList;
import com.evneren.gugu.data.model.shop.BuyAllInfo;
import com.evneren.gugu.data.model.shop.BuyAllPackageInfo;
import com.evneren.gugu.modules.cloud.domain.BuyCloudData;
import com.evneren.gugu.modules.cloud.domain.ColumnsInfo;
import com.evneren.gugu.modules.cloud.domain.RecommendData;

import java.util.List;

public class CloudShopApi {

    // 购买售价所有商品当前状态
    private static final String
            API_BUY_ALL_PACKAGE_STATUS = "?m=Api&c=CloudPackage&a=get_buy_all_package_block";

    // 购买售价所有商品信息
    private static final String
            API_BUY_ALL_PACKAGE_INFO = "?m=Api&c=CloudPackage&a=get_buy_all_package_info_rmb";

    // 购买云商品
    private static final String API_BUY_CLOUD_PACKAGE =
            "?m=Api&c=CloudPackage&a=buy_cloud_package";

    // 云商店 - 推荐页
    private static final String API_CLOUD_SHOP_RECOMMEND =
            "?m=Api&c=CloudPackage&a=featured_page";

    // 云商店 - 分类页面
    private static final String API_CLOUD_SHOP_CATEGORY =
            "?m=Api&c=CloudPackage&a=category_page_static";

    // 云商店 - 我的云商品
    private static final String API_CLOUD_SHOP_MY_PACKAGE =
            "?m=Api&c=CloudPackage&a=my_package";

    // 搜索 - package
    private static final String API_SEARCH_PACKAGE =
            "?m=Api&c=CloudPackage&a=search_package";

    // 单个云商品详情
    private static final String API_PACKAGE_INFO_STATIC =
            "?m=Api&c=CloudPackage&a=package_info_static";

    /**
     * Requests the featured page with version "2", unlike the "1" sent by the my-package and
     * category calls. The caller's block_size is passed through as given, and the result arrives
     * as one RecommendData.
     */
    public static Request getCloudShopRecommendData(String block_size, SingleTypeCallback<RecommendData> callback) {
        return Request.build(API_CLOUD_SHOP_RECOMMEND)
                .setMethod(0)
                .addUrlParams("system", "android")
                .addUrlParams("version", "2")
                .addUrlParams("block_size", block_size)
                .sendRequest(callback);
    }

    /**
     * Unlike the category and search calls, this one never calls setListParamName, so the list
     * field read from the response is whatever the callback already holds.
     */
    public static Request getCloudShopMyPackage(String block_size, SingleListTypeCallback<List<ColumnsInfo>> callback) {
        return Request.build(API_CLOUD_SHOP_MY_PACKAGE)
                .setMethod(0)
                .addUrlParams("system", "android")
                .addUrlParams("block_size", block_size)
                .addUrlParams("version", "1")
                .sendRequest(callback);
    }

    /**
     * Names "column_info" as the list field on the caller's callback. This happens before
     * sendRequest, so the name is already in place when the response is parsed. The callback is
     * changed in place, so reusing it for another list call keeps this name.
     */
    public static Request getCloudShopCategoryDataList(int categoryId, String block_size, SingleListTypeCallback<List<ColumnsInfo>> callback) {
        callback.setListParamName("column_info");
        return Request.build(API_CLOUD_SHOP_CATEGORY)
                .setMethod(0)
                .addUrlParams("category_id", String.valueOf(categoryId))
                .addUrlParams("system", "android")
                .addUrlParams("version", "1")
                .addUrlParams("block_size", block_size)
                .sendRequest(callback);
    }

    /**
     * Purchase request for one package. The int id is sent as its decimal string, for example 42
     * becomes "42", and no system or version parameter is added.
     */
    public static Request buyCloudPackage(int packageId, SingleTypeCallback<BuyCloudData> callback) {
        return Request.build(API_BUY_CLOUD_PACKAGE)
                .setMethod(0)
                .addUrlParams("package_id", String.valueOf(packageId))
                .sendRequest(callback);
    }

    /**
     * Fetches the buy-everything offer with no parameters. Its BuyAllPackageInfo is what
     * CloudBuyAllDialog shows and pays for.
     */
    public static Request getBuyAllCloudPackageInfo(SingleTypeCallback<BuyAllPackageInfo> callback) {
        return Request.build(API_BUY_ALL_PACKAGE_INFO)
                .setMethod(0)
                .sendRequest(callback);
    }

    /**
     * Fetches the current buy-everything status as a BuyAllInfo, with no parameters.
     */
    public static Request getBuyAllCloudPackageStatus(SingleTypeCallback<BuyAllInfo> callback) {
        return Request.build(API_BUY_ALL_PACKAGE_STATUS)
                .setMethod(0)
                .sendRequest(callback);
    }

    /**
     * Sets "package_list" as the callback's list field before sending, as the category call does.
     * The keyword is added exactly as passed, with no trimming or empty check here.
     */
    public static Request searchPackage(String keyword, SingleListTypeCallback<List<PackageList>> callback) {
        callback.setListParamName("package_list");
        return Request.build(API_SEARCH_PACKAGE)
                .setMethod(0)
                .addUrlParams("keyword", keyword)
                .addUrlParams("system", "android")
                .sendRequest(callback);
    }

    /**
     * Unlike buyCloudPackage, this takes the id already as a String. CloudDetailDialog converts
     * its int id before calling.
     */
    public static Request getPackageInfoStatic(String cloud_package_id, SingleTypeCallback<PackageList> callback) {
        return Request.build(API_PACKAGE_INFO_STATIC)
                .setMethod(0)
                .addUrlParams("cloud_package_id", cloud_package_id)
                .addUrlParams("system", "android")
                .sendRequest(callback);
    }
}
