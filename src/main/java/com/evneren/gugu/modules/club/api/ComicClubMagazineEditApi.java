/*
 * Sends a create-or-edit request for a club magazine and reports the outcome through a three-way
 * listener. addMagazine delegates to editMagazine with magazine_id "0", so both share one action
 * and one response path. The reply is parsed into ComicClubMagazineEditData: an OK status delivers
 * its nested magazine, while any other status or a null parse delivers the whole parsed object as
 * a service error. A transport failure becomes a network error. The request parameters live in a
 * field map reused by every call on the same instance.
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
import com.evneren.gugu.modules.club.model.ComicClubMagazine;
import com.evneren.gugu.modules.club.model.ComicClubMagazineEditData;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;

public class ComicClubMagazineEditApi extends BaseApi {

    private static final String MAGAZINE_EDIT = "?m=Api&c=Magazine&a=magazine_edit";

    public interface IComicClubMagazineEditApiCallBack {
        void onComicClubMagazineEditApiSucceed(ComicClubMagazine comicClubMagazine);

        void onComicClubMagazineEditApiServiceError(ComicClubMagazineEditData comicClubMagazineEditData);

        void onComicClubMagazineEditApiNetworkError();
    }

    /**
     * Shared by all calls on this instance; each call overwrites the same five keys instead of
     * building a fresh map, and the map is handed to both getRequestParam and getJsonData.
     */
    private HashMap<String, String> param = new HashMap<String, String>();

    public ComicClubMagazineEditApi(Context ctx) {
        super(ctx);
    }
    /*新增杂志*/

    public HttpHandler addMagazine(String club_id, String title_image, String title, String desc, final IComicClubMagazineEditApiCallBack iComicClubMagazineEditApiCallBack) {
        // Creation and editing differ only in this magazine_id value; the title image, title and
        // description pass through unchanged.
        return editMagazine(club_id, "0", title_image, title, desc, iComicClubMagazineEditApiCallBack);
    }

    /*编辑杂志*/
    public HttpHandler editMagazine(String club_id, String magazine_id, String title_image, String title, String desc, final IComicClubMagazineEditApiCallBack callBack) {
        param.put("club_id", club_id);
        param.put("magazine_id", magazine_id);
        param.put("title_image", title_image);
        param.put("title", title);
        param.put("desc", desc);
        // The same map is sent twice, once converted into GET parameters and once as JSON, and the
        // handler is returned so the caller keeps a reference to the request in flight.
        final HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET),
                constructApi(MAGAZINE_EDIT),
                getJsonData(param), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(this, "editMagazine() request success " + responseInfo.result);
                        // Set before each listener call, so an exception thrown by the listener,
                        // or by parseError afterwards, is not followed by a second, null
                        // service-error report.
                        boolean notified = false;
                        try {
                            ComicClubMagazineEditData comicClubMagazineEditData = JSONHelper.fromJson(responseInfo.result, ComicClubMagazineEditData.class);
                            CreateUtils.trace(this, "data = " + comicClubMagazineEditData);
                            if (comicClubMagazineEditData != null && API.HTTP_STATUS_OK.equals(comicClubMagazineEditData.getStatus())) {
                                if (callBack != null) {
                                    notified = true;
                                    callBack.onComicClubMagazineEditApiSucceed(comicClubMagazineEditData.getData());
                                }
                            } else {
                                if (callBack != null) {
                                    notified = true;
                                    callBack.onComicClubMagazineEditApiServiceError(comicClubMagazineEditData);
                                }
                                // Runs after the service-error listener, so the listener has
                                // already been told even if parseError throws.
                                parseError(responseInfo, true);
                            }
                        } catch (Exception e) {
                            // Parse exceptions are traced and reported as a service error with null data,
                            // unless a callback already fired.
                            CreateUtils.trace(this, "editMagazine() parser error " + responseInfo.result);
                            if (!notified && callBack != null) {
                                callBack.onComicClubMagazineEditApiServiceError(null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        CreateUtils.trace(this, "editMagazine() request fail " + s);
                        if (callBack != null) {
                            callBack.onComicClubMagazineEditApiNetworkError();
                        }
                    }
                });
        return httpHandler;
    }
}
