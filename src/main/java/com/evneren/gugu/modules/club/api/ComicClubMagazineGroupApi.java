/*
 * Adds a magazine to a group or removes it from one, using two server actions that share a single
 * request routine. Both public entry points pass their action string to magazineGroup, which sends
 * magazine_id and group_id and parses the reply as a BaseModel. It then turns the action into a
 * hasGroup flag for the success listener. A non-OK or unparseable reply becomes a service error,
 * and a transport failure becomes a network error. Parameters sit in a field map that every call
 * on the instance overwrites.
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
import com.evneren.gugu.common.model.BaseModel;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;

public class ComicClubMagazineGroupApi extends BaseApi {

    private static final String MAGAZINE_GROUP_DEL = "?m=Api&c=Club&a=magazine_group_del";
    private static final String MAGAZINE_GROUP_ADD = "?m=Api&c=Club&a=magazine_group_add";

    public interface IComicClubMagazineGroupApiCallBack {
        void onComicClubMagazineGroupApiSucceed(int hasGroup, BaseModel comicClubMagazineGroupStatus);

        void onComicClubMagazineGroupApiServiceError(BaseModel comicClubMagazineGroupStatus);

        void onComicClubMagazineGroupApiNetworkError();
    }

    /**
     * Both keys are overwritten on each call, so the map holds only the latest magazine_id and
     * group_id sent by this instance.
     */
    private HashMap<String, String> param = new HashMap<String, String>();

    public ComicClubMagazineGroupApi(Context ctx) {
        super(ctx);
    }

    /*从系列中移除*/
    public HttpHandler magazineGroupdel(int magazine_id, int group_id, final IComicClubMagazineGroupApiCallBack iComicClubMagazineGroupApiCallBack) {
        return magazineGroup(magazine_id, group_id, MAGAZINE_GROUP_DEL, iComicClubMagazineGroupApiCallBack);
    }

    /*添加到系列*/
    public HttpHandler magazineGroupAdd(final int magazine_id, int group_id, final IComicClubMagazineGroupApiCallBack iComicClubMagazineGroupApiCallBack) {
        return magazineGroup(magazine_id, group_id, MAGAZINE_GROUP_ADD, iComicClubMagazineGroupApiCallBack);
    }

    /**
     * add_or_remove is both the action appended to the API path and the selector for hasGroup, so
     * it should be one of the two constants for the flag to follow the mapping below; the int ids
     * are turned into strings before they enter the map.
     */
    public HttpHandler magazineGroup(int magazine_id, int group_id, final String add_or_remove, final IComicClubMagazineGroupApiCallBack callBack) {
        param.put("magazine_id", String.valueOf(magazine_id));
        param.put("group_id", String.valueOf(group_id));
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET),
                constructApi(add_or_remove),
                getJsonData(param), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(this, "magazineGroup() request success " + responseInfo.result);
                        boolean notified = false;
                        try {
                            BaseModel comicClubMagazineGroupStatus = JSONHelper.fromJson(responseInfo.result, BaseModel.class);
                            CreateUtils.trace(this, "data = " + comicClubMagazineGroupStatus);
                            if (comicClubMagazineGroupStatus != null && API.HTTP_STATUS_OK.equals(comicClubMagazineGroupStatus.getStatus())) {
                                if (callBack != null) {
                                    // A delete gives 1, an add gives 0, and any other action
                                    // string keeps the default 0; for example, magazineGroupdel(5,
                                    // 2, cb) arrives here with MAGAZINE_GROUP_DEL and calls the
                                    // listener with 1.
                                    int hasGroup = 0;
                                    if (add_or_remove.equals(MAGAZINE_GROUP_DEL)) {
                                        hasGroup = 1;
                                    } else if (add_or_remove.equals(MAGAZINE_GROUP_ADD)) {
                                        hasGroup = 0;
                                    }
                                    // Marked before the listener runs, so an exception from the
                                    // listener lands in the catch below without a second, null
                                    // error report.
                                    notified = true;
                                    callBack.onComicClubMagazineGroupApiSucceed(hasGroup, comicClubMagazineGroupStatus);
                                }
                            } else {
                                if (callBack != null) {
                                    notified = true;
                                    callBack.onComicClubMagazineGroupApiServiceError(comicClubMagazineGroupStatus);
                                }
                                // Called only on this branch and only after the service-error
                                // listener has been told; a successful reply never reaches
                                // parseError.
                                parseError(responseInfo, true);
                            }
                        } catch (Exception e) {
                            // Parse exceptions, including ones thrown inside a callback above, are
                            // traced; if no callback has run yet, a service error with no model
                            // follows.
                            CreateUtils.trace(this, "magazineGroup() parser error " + responseInfo.result);
                            if (!notified && callBack != null) {
                                callBack.onComicClubMagazineGroupApiServiceError(null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        CreateUtils.trace(this, "magazineGroup() request fail " + s);
                        if (callBack != null) {
                            callBack.onComicClubMagazineGroupApiNetworkError();
                        }
                    }
                });
        return httpHandler;
    }


}
