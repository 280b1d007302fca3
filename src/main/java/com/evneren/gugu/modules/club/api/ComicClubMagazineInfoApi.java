/*
 * Loads the details of one club magazine by id and reports them to a listener. The reply is parsed
 * into ComicClubMagazineEditData, the same envelope the edit action uses. A success therefore
 * hands the listener the nested ComicClubMagazine, and a failure hands it the full envelope. An OK
 * status means success, and any other status or a null parse is a service error. A parse exception
 * with no listener call yet becomes a service error with null, and a transport failure becomes a
 * network error.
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

public class ComicClubMagazineInfoApi extends BaseApi {

    private static final String MAGAZINE_INFO = "?m=Api&c=Club&a=magazine_info";

    public interface IComicClubMagazineInfoApiCallBack {
        void onComicClubMagazineInfoApiSucceed(ComicClubMagazine comicClubMagazine);

        void onComicClubMagazineInfoApiServiceError(ComicClubMagazineEditData comicClubMagazineEditData);

        void onComicClubMagazineInfoApiNetworkError();
    }

    /**
     * A field map shared by every call on this instance; each call replaces magazine_id.
     */
    private HashMap<String, String> param = new HashMap<String, String>();

    public ComicClubMagazineInfoApi(Context ctx) {
        super(ctx);
    }

    /*杂志详情*/
    public HttpHandler getMagazineInfo(int magazine_id, final IComicClubMagazineInfoApiCallBack iComicClubMagazineInfoApiCallBack) {
        param.put("magazine_id", String.valueOf(magazine_id));
        // magazine_id reaches the request both as GET parameters and as JSON from the same map,
        // and the handler is returned so the caller keeps a reference to the request.
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET),
                constructApi(MAGAZINE_INFO),
                getJsonData(param), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(this, "getMagazineInfo() request success " + responseInfo.result);
                        // Records whether a listener method has already run for this response, so
                        // the catch block reports at most once.
                        boolean notified = false;
                        try {
                            ComicClubMagazineEditData comicClubMagazineEditData = JSONHelper.fromJson(responseInfo.result, ComicClubMagazineEditData.class);
                            CreateUtils.trace(this, "data = " + comicClubMagazineEditData);
                            if (comicClubMagazineEditData != null && API.HTTP_STATUS_OK.equals(comicClubMagazineEditData.getStatus())) {
                                // Set before the listener call, even with no listener, so an
                                // exception from the success listener is traced in the catch
                                // without a second, null report.
                                notified = true;
                                if (iComicClubMagazineInfoApiCallBack != null)
                                    iComicClubMagazineInfoApiCallBack.onComicClubMagazineInfoApiSucceed(comicClubMagazineEditData.getData());
                            } else {
                                if (iComicClubMagazineInfoApiCallBack != null) {
                                    notified = true;
                                    iComicClubMagazineInfoApiCallBack.onComicClubMagazineInfoApiServiceError(comicClubMagazineEditData);
                                }
                                // Only the error branch calls parseError, and only after the
                                // listener; with the flag set, a throw here is traced but not
                                // reported again.
                                parseError(responseInfo, true);
                            }
                        } catch (Exception e) {
                            // Exceptions here, including any thrown by the success callback, are
                            // traced; if no callback has run yet, a service error with no data
                            // follows.
                            CreateUtils.trace(this, "getMagazineInfo() parser error " + responseInfo.result);
                            if (!notified && iComicClubMagazineInfoApiCallBack != null) {
                                iComicClubMagazineInfoApiCallBack.onComicClubMagazineInfoApiServiceError(null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        CreateUtils.trace(this, "getMagazineInfo() request fail " + s);
                        if (iComicClubMagazineInfoApiCallBack != null) {
                            iComicClubMagazineInfoApiCallBack.onComicClubMagazineInfoApiNetworkError();
                        }
                    }
                });
        return httpHandler;
    }

}
