/*
 * Fetches a user's comics from the user_comics endpoint with GET requests and hands the parsed
 * data element to the caller's callback. The seven-argument getUserComics builds its own parameter
 * map for a single request. The two-argument overload and getUserMoreComics share the mParam
 * field: the overload sets group_id and sends a request, and getUserMoreComics then runs pageAdd
 * on the same map before sending. Each request passes its map to _callApi both as RequestParams
 * and as a JsonObject. A reply that parseData cannot read goes to parseError instead of the
 * callback.
 */
package com.evneren.gugu.api.comics;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *  漫画列表
 *
 */
public class ComicGetUserComicsApi extends BaseApi {
    public static String USER_COMICS = "?m=Api&c=Comic&a=user_comics";


    /**
     * Holds the query of the two-argument getUserComics across calls so getUserMoreComics can
     * resend it. It is never cleared, so keys written by earlier calls stay in later requests.
     */
    private Map<String ,String> mParam = new HashMap<String, String>();
    public ComicGetUserComicsApi(Context ctx) {
        super(ctx);
    }

    /*分组漫画*/
    public HttpHandler getUserComics(String group_id, String state, String user_id, String page, String pagesize, String order, final IUserComicApiCallback callBack) {

        CreateUtils.trace(this, "getUserComics() =group_id= " + group_id);
        CreateUtils.trace(this, "getUserComics() =state= " + state);
        CreateUtils.trace(this, "getUserComics() =user_id= " + user_id);
        CreateUtils.trace(this, "getUserComics() =order= " + order);

        // A fresh local map keeps this overload from reading or changing mParam, so it has no
        // effect on a later getUserMoreComics.
        Map<String, String> param = new HashMap<String, String>();

        param.put("group_id", group_id);
        // offset is always sent as "0". Which slice comes back is set by page and pagesize alone.
        param.put("offset", "0");
        param.put("page", page);
        param.put("pagesize", pagesize);
        param.put("order", order);
        param.put("state", state);
        param.put("user_id", user_id);

        // Both request forms come from the same map, so they carry the same seven keys.
        RequestParams params = getRequestParam(param, HttpMethod.GET);
        JsonObject postData = getJsonData(param);

        HttpHandler httpHandler = _callApi(HttpMethod.GET, params, API.constructApi(USER_COMICS), postData, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {

                CreateUtils.trace(this, "getUserComics() request fail " + s);

                if (callBack != null) {

                    callBack.onUserComicFailure(e, s);

                }

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {

                    CreateUtils.trace(ComicGetUserComicsApi.this, "getUserComics() request success " + responseInfo.result);

                    // A null result means nothing usable was parsed. The else branch then sends
                    // the reply to parseError and the callback is not called.
                    JsonElement dataElement = parseData(responseInfo, false);

                    if (dataElement != null) {
                        callBack.onUserComicSuccess(dataElement);
                    } else {
                        CreateUtils.trace(this, "getUserComics() request error nothing parsed.");
                        parseError(responseInfo, false);
                    }

                } catch (Exception e) {
                    // Exceptions thrown while parsing or inside the callback are only printed, so
                    // in that case the caller hears of neither success nor failure.
                    e.printStackTrace();
                }
            }
        });

        return httpHandler;

    }

    /*查询分组漫画列表*/
    public HttpHandler getUserComics(String group_id, final IUserGroupComicsCallback mCallBack) {
        // Only group_id is replaced. Other keys already in mParam, including whatever pageAdd
        // wrote during earlier getUserMoreComics calls, are sent again with this request.
        mParam.put("group_id", group_id);
        RequestParams params = getRequestParam(mParam, HttpMethod.GET);
        JsonObject postData = getJsonData(mParam);
        HttpHandler httpHandler = _callApi(HttpMethod.GET, params, API.constructApi(USER_COMICS), postData, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                CreateUtils.trace(ComicGetUserComicsApi.this, "getUserComics() request fail " + s);
                if (mCallBack != null) {
                    mCallBack.onUserComicFailure(e, s);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    CreateUtils.trace(ComicGetUserComicsApi.this, "getUserComics() request success "  + responseInfo.result);
                    JsonElement dataElement = parseData(responseInfo, false);
                    if (dataElement != null) {
                        mCallBack.onUserComicSuccess(dataElement);
                    } else {
                        CreateUtils.trace(this, "getUserComics() request error nothing parsed.");
                        parseError(responseInfo, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return httpHandler;
    }

    /*查询更多分组漫画*/
    public HttpHandler getUserMoreComics(final IUserGroupComicsCallback mCallBack) {
        //page递增
        pageAdd(mParam);
        // This request reuses mParam as pageAdd left it, so group_id is present only if the
        // two-argument getUserComics has run before on this instance.
        RequestParams params = getRequestParam(mParam, HttpMethod.GET);
        JsonObject postData = getJsonData(mParam);
        HttpHandler httpHandler = _callApi(HttpMethod.GET, params, API.constructApi(USER_COMICS), postData, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                CreateUtils.trace(ComicGetUserComicsApi.this, "getUserComics() request fail " + s);
                if (mCallBack != null) {
                    mCallBack.onUserComicFailure(e, s);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    CreateUtils.trace(ComicGetUserComicsApi.this, "getUserComics() request success " + responseInfo.result);
                    JsonElement dataElement = parseData(responseInfo, false);
                    if (dataElement != null) {
                        // The result goes to onUserMoreComicSuccess rather than
                        // onUserComicSuccess, so the caller can tell a later page from the first
                        // one.
                        mCallBack.onUserMoreComicSuccess(dataElement);
                    } else {
                        CreateUtils.trace(this, "getUserComics() request error nothing parsed.");
                        parseError(responseInfo, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return httpHandler;
    }


    /**
     * Callback for the seven-argument getUserComics. onUserComicFailure receives the xUtils
     * exception and message of a failed request.
     */
    public interface IUserComicApiCallback {
        void onUserComicFailure(HttpException e, String s);

        void onUserComicSuccess(JsonElement dataElement);

    }

    /**
     * Callback shared by the two-argument getUserComics and getUserMoreComics. Both report failure
     * through onUserComicFailure, so the failure does not say which request failed.
     */
    public interface IUserGroupComicsCallback {
        void onUserComicFailure(HttpException e, String s);

        void onUserComicSuccess(JsonElement dataElement);

        void onUserMoreComicSuccess(JsonElement dataElement);
    }

}
