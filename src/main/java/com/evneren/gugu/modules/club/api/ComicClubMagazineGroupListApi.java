/*
 * Requests the list of groups a given magazine belongs to and passes the parsed list to a
 * listener. getMagazineGroupList puts magazine_id into the instance's field map, sends it to the
 * group-list action and parses the reply as ComicClubMagazineGroupListData. An OK status delivers
 * getData(), a list of ComicClubMagazineSerial. Any other status, including a null parse, delivers
 * the whole parsed object as a service error, and an exception while parsing falls back to a
 * service error with null. Transport failures become a network error.
 */
package com.evneren.gugu.modules.club.api;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.club.model.ComicClubMagazineGroupListData;
import com.evneren.gugu.modules.club.model.ComicClubMagazineSerial;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;
import java.util.List;

public class ComicClubMagazineGroupListApi extends BaseApi {

    private static final String MAGAZINE_GROUP_LIST = "?m=Api&c=Club&a=magazine_group_list";

    /**
     * The listener is supplied per call rather than stored; each of its three methods covers one
     * outcome, and each onSuccess path below calls at most one of them.
     */
    public interface ICoimcClubManageGroupListApiCallBack {
        void onCoimcClubManageGroupListApiSucceed(List<ComicClubMagazineSerial> comicClubMagazineSerials);

        void onCoimcClubManageGroupListApiServiceError(ComicClubMagazineGroupListData comicClubMagazineGroupListData);

        void onCoimcClubManageGroupListApiNetworkError();
    }

    /**
     * This class writes only magazine_id into the map, replacing the previous value on each call.
     */
    private HashMap<String, String> param = new HashMap<String, String>();

    public ComicClubMagazineGroupListApi(Context ctx) {
        super(ctx);
    }

    /*杂志加入的系列列表*/
    public HttpHandler getMagazineGroupList(int magazine_id, final ICoimcClubManageGroupListApiCallBack iCoimcClubManageGroupListApiCallBack) {
        param.put("magazine_id", String.valueOf(magazine_id));
        // The magazine id is sent both as GET parameters and as JSON built from the same map.
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,
                getRequestParam(param, HttpRequest.HttpMethod.GET),
                constructApi(MAGAZINE_GROUP_LIST),
                getJsonData(param), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(this, "getMagazineGroupList() request success " + responseInfo.result);
                        boolean notified = false;
                        try {
                            ComicClubMagazineGroupListData comicClubMagazineGroupListData = JSONHelper.fromJson(responseInfo.result, ComicClubMagazineGroupListData.class);
                            CreateUtils.trace(this, "data = " + comicClubMagazineGroupListData);
                            if (comicClubMagazineGroupListData != null && API.HTTP_STATUS_OK.equals(comicClubMagazineGroupListData.getStatus())) {
                                // Unlike the error branch, this flag is set even when there is no
                                // listener; that changes nothing, because the catch also checks
                                // the listener for null.
                                notified = true;
                                if (iCoimcClubManageGroupListApiCallBack != null)
                                    iCoimcClubManageGroupListApiCallBack.onCoimcClubManageGroupListApiSucceed(comicClubMagazineGroupListData.getData());
                            } else {
                                if (iCoimcClubManageGroupListApiCallBack != null) {
                                    notified = true;
                                    iCoimcClubManageGroupListApiCallBack.onCoimcClubManageGroupListApiServiceError(comicClubMagazineGroupListData);
                                }
                                // Runs after the listener, so a throw from parseError is caught
                                // below but cannot trigger a second report, because notified is
                                // already true whenever a listener exists.
                                parseError(responseInfo, true);
                            }
                        } catch (Exception e) {
                            // Parse exceptions are traced and reported as a service error with
                            // no data, unless a callback has already run.
                            CreateUtils.trace(this, "getMagazineGroupList() parser error " + responseInfo.result);
                            if (!notified && iCoimcClubManageGroupListApiCallBack != null) {
                                iCoimcClubManageGroupListApiCallBack.onCoimcClubManageGroupListApiServiceError(null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        CreateUtils.trace(this, "getMagazineGroupList() request fail " + s);
                        if (iCoimcClubManageGroupListApiCallBack != null) {
                            iCoimcClubManageGroupListApiCallBack.onCoimcClubManageGroupListApiNetworkError();
                        }
                    }
                });
        return httpHandler;
    }
}
