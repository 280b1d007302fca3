/*
 * Builds the network requests for comic collection ("serials") actions: sharing a collection,
 * adding comics to it, and loading its info and its sort list. Each static method starts a Request
 * from one of the query-string constants, sets a method code, attaches parameters to the URL or to
 * the body, and returns what sendRequest gives back, with the callback receiving the response. The
 * methods share no state and can be called in any order.
 */
package com.evneren.gugu.modules.serials.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;
import com.evneren.gugu.data.model.comic.ComicGroupInfoData;
import com.evneren.gugu.modules.serials.domain.GroupOrderListData;

public class ComicSerialsApi {
    /*获取分享内容*/
    private final static String API_SERIALS_SHARE_GROUP = "?m=Api&c=Comic&a=share_group";

    /*添加漫画*/
    private final static String API_SERIALS_ADD_COMIC= "?m=Api&c=Comic&a=comic_to_group";

    /*获取漫画集信息*/
    private final static String API_SERIALS_GROUP_INFO = "?m=Api&c=Comic&a=group_info";

    /*获取漫画集排序列表*/
    private final static String API_SERIALS_ORDER_LIST = "?m=Api&c=Comic&a=group_sort_list";

    public static Request shareSerials(String serialsId, StatusLoadingCallback callback) {
        return Request.build(API_SERIALS_SHARE_GROUP)
                .setMethod(0)
                .addUrlParams("id", serialsId)
                .sendRequest(callback);
    }

    /**
     * comicIds goes out as one string under "ids", so the caller formats several ids into it; the
     * collection id goes under "group_id".
     */
    public static Request addComicToSerials(String comicIds, String seriaslId, StatusLoadingCallback callback) {
        return Request.build(API_SERIALS_ADD_COMIC)
                .setMethod(1)
                .addBodyParams("ids", comicIds)
                .addBodyParams("group_id", seriaslId)
                .sendRequest(callback);
    }

    public static Request getSerialsInfo(String serialsId, SingleTypeCallback<ComicGroupInfoData> callback) {
        return Request.build(API_SERIALS_GROUP_INFO)
                .setMethod(0)
                .addUrlParams("id", serialsId)
                .addUrlParams("version", "1")
                .sendRequest(callback);
    }

    public static Request getSerialsOrderList(String serialsId, SingleTypeCallback<GroupOrderListData> callback) {
        return Request.build(API_SERIALS_ORDER_LIST)
                .setMethod(1)
                .addBodyParams("group_id", serialsId)
                .sendRequest(callback);
    }
}
