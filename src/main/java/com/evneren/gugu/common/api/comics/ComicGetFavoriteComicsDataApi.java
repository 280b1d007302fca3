/*
 * Fetches one page of the favorite comics list through BaseApi's xUtils-based _callApi as a GET
 * request. It returns the HttpHandler so the caller can hold on to the request. The xUtils
 * RequestCallBack first reports the start. It then parses data.comics into Comics objects and
 * passes the list on when status equals API.HTTP_STATUS_OK. Otherwise it hands the response to
 * parseError. Network failures and JSON errors both reach the caller as onGetFavoriteFailure with
 * a message string.
 */
package com.evneren.gugu.common.api.comics;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.widget.BottomLoadView;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComicGetFavoriteComicsDataApi extends BaseApi {
    public static String FAVORITE_LIST = "?m=Api&c=Comic&a=favorite_list";
    private Map<String, String> mParam;
    private boolean isMsg = false;

    public ComicGetFavoriteComicsDataApi(Context act) {
        super(act);
        mParam = new HashMap<>();
    }

    /**
     * page and pagesize are sent as decimal strings. For example, page 2 and pagesize 20 become
     * "2" and "20".
     */
    public HttpHandler GetFavoriteComicsData(int page, int pagesize, final BottomLoadView load, final ComicGetFavoriteComicsDataCallback callBack) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("pagesize", pagesize + "");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("page", page + "");
        jsonObject.addProperty("pagesize", pagesize + "");
        // The same two values are passed twice, once in params and once in jsonObject. Both go to
        // _callApi together with the endpoint built from FAVORITE_LIST.
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, params, API.constructApi(FAVORITE_LIST), jsonObject,
                new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onStart() {
                        if (callBack != null) {
                            // This fires before any response arrives, so the caller can show
                            // progress here.
                            callBack.onGetFavoriteStart();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        // Only the message reaches the caller; the HttpException itself is dropped
                        // after this trace.
                        CreateUtils.trace(this, "GetFavoriteComicsData() request fail " + msg);
                        if (callBack != null) {
                            callBack.onGetFavoriteFailure(msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(this, "GetFavoriteComicsData() request success " + responseInfo.result);
                        try {
                            // data.comics is read before status is checked, so a body without it
                            // throws JSONException, which is reported through onGetFavoriteFailure.
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String str = jsonObject.getJSONObject("data").getString("comics");
                            List<Comics> comic_list = JSONHelper.getList(str, Comics.class);
                            // equals compares the raw value returned by get(). The JSON type of
                            // status must match the type of API.HTTP_STATUS_OK, not just its text.
                            if (jsonObject.get("status").equals(API.HTTP_STATUS_OK)) {
                                if (comic_list.size()>=0) {
                                    if (callBack!=null){
                                        // An empty comics array still arrives here and is
                                        // delivered as an empty list.
                                        callBack.getGetFavoriteData(comic_list);
                                    }
                                } else {
                                    if (!isMsg) {
                                        isMsg = true;
                                        CreateUtils.trace(this, "GetFavoriteComicsData", _ctx.getString(R.string.toast_noone));
                                    }
                                }
                            } else {
                                // With a non-OK status, this branch calls neither
                                // getGetFavoriteData nor onGetFavoriteFailure; only parseError
                                // handles the response.
                                parseError(responseInfo);
                            }

                        } catch (JSONException e) {
                            // Any JSON problem, including a missing data, comics or status key, is
                            // reported with the exception's message as the failure text.
                            e.printStackTrace();
                            if (callBack != null) {
                                callBack.onGetFavoriteFailure(e.getMessage());
                            }
                        }
                    }
                });
        // The handler is returned so the caller can cancel or track the running request.
        return httpHandler;
    }
    /**
     * onGetFavoriteStart comes first. It is followed by getGetFavoriteData or
     * onGetFavoriteFailure, or by neither when the status is not OK.
     */
    public interface ComicGetFavoriteComicsDataCallback{
        void onGetFavoriteStart();
        void onGetFavoriteFailure(String msg);
        void getGetFavoriteData(List<Comics> comicsList);
    }
}
