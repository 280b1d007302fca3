/*
 * Fetches the club recruit list through the API base class's _callApi and xUtils callbacks instead
 * of Request. One parameter map is shared by both methods: pagesize is set once to 30 in the
 * constructor, while type and last_id are overwritten on each call. initData asks for the first
 * page with last_id "0", and loadMoreData passes the caller's last_id. Responses are parsed into
 * ComicClubGetRecruitList; a status equal to API.HTTP_STATUS_OK sends the list to the listener,
 * any other status goes to parseError, a thrown exception becomes a service error, and a transport
 * failure becomes a network error.
 */
package com.evneren.gugu.modules.club.api;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.club.model.ComicClubGetRecruitList;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 获取招募列表
 */
@Deprecated
public class ComicClubGetRecruitListApi extends API {

    private static final String ACTION = "?m=Api&c=Club&a=get_recruit_list"; //获取招募列表

    private ComicClubGetRecruitListApiCallBack mCallBack;

    /**
     * Reused by every call; both methods set type and last_id each time, so no value carries over
     * from an earlier call.
     */
    private HashMap<String, String> mParam;

    public ComicClubGetRecruitListApi(Context context,
                                      ComicClubGetRecruitListApiCallBack callBack) {
        super(context);
        this.mCallBack = callBack;
        mParam = new HashMap<String, String>();
        // Page size is fixed at 30 for every request from this instance.
        mParam.put("pagesize", "30");
    }

    public HttpHandler initData(String type) {
        mParam.put("type", type);
        // "0" marks the request as the first page.
        mParam.put("last_id", "0");
        // The same map supplies both the request parameters and the JSON data, and
        // Request.constructApi builds the address from the action; the HttpHandler is returned to
        // the caller.
        return _callApi(HttpRequest.HttpMethod.GET, getRequestParam(mParam, HttpRequest.HttpMethod.GET), Request.constructApi(ACTION), getJsonData(mParam), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CreateUtils.trace(this, "initData() request success "+responseInfo.result);
                try {
                    ComicClubGetRecruitList data = JSONHelper.fromJson(responseInfo.result, ComicClubGetRecruitList.class);
                    CreateUtils.trace(this, "data = "+data);
                    // If parsing yields null or the status differs from HTTP_STATUS_OK, parseError
                    // handles the response and no listener method is called on that path.
                    if (data != null && API.HTTP_STATUS_OK.equals(data.getStatus())) {
                        mCallBack.onComicClubGetRecruitListApiSucceed(data.getData());
                    } else
                        parseError(responseInfo, true);
                } catch (Exception e) {
                    // Any exception in the try block lands here, including one thrown by the
                    // listener's own success method or by parseError.
                    CreateUtils.trace(this, "initData() parser error "+responseInfo.result);
                    mCallBack.onComicClubGetRecruitListApiServiceError();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                CreateUtils.trace(this, "initData() request fail "+msg);
                // A transport failure is reported as a network error, apart from the service error
                // used for bad responses.
                mCallBack.onComicClubGetRecruitListApiNetworkError();
            }
        });
    }

    public HttpHandler loadMoreData(String type, String lastId) {
        mParam.put("type", type);
        // Same request as initData, but with the caller's last_id, and success goes to the
        // load-more listener method.
        mParam.put("last_id", lastId);
        return _callApi(HttpRequest.HttpMethod.GET, getRequestParam(mParam, HttpRequest.HttpMethod.GET), Request.constructApi(ACTION), getJsonData(mParam), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CreateUtils.trace(this, "loadMoreData() request success "+responseInfo.result);
                try {
                    ComicClubGetRecruitList data = JSONHelper.fromJson(responseInfo.result, ComicClubGetRecruitList.class);
                    CreateUtils.trace(this, "data = "+data);
                    if (data != null && API.HTTP_STATUS_OK.equals(data.getStatus())) {
                        mCallBack.onComicClubGetRecruitListApiLoadMoreSucceed(data.getData());
                    } else
                        parseError(responseInfo, true);
                } catch (Exception e) {
                    CreateUtils.trace(this, "loadMoreData() parser error "+responseInfo.result);
                    mCallBack.onComicClubGetRecruitListApiServiceError();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                CreateUtils.trace(this, "loadMoreData() request fail "+msg);
                mCallBack.onComicClubGetRecruitListApiNetworkError();
            }
        });
    }

    public interface ComicClubGetRecruitListApiCallBack {
        void onComicClubGetRecruitListApiSucceed(List<ComicClubGetRecruitList.ComicClubGetRecruitData> data);
        void onComicClubGetRecruitListApiLoadMoreSucceed(List<ComicClubGetRecruitList.ComicClubGetRecruitData> data);
        void onComicClubGetRecruitListApiServiceError();
        void onComicClubGetRecruitListApiNetworkError();
    }
}
