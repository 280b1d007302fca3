/*
 * Loads a group's comics page by page with GET requests. getGroupComics stores the group id, page,
 * page size and order in the shared mParam map and sends it; getUserMoreComics passes that same
 * map through pageAdd and sends it again, so it relies on an earlier getGroupComics call to have
 * filled the map. Each request parses the body as GroupComicData and hands its comic list to the
 * matching callback, or reports a failure.
 */
package com.evneren.gugu.common.api.comics;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.model.GroupComicData;
import com.evneren.gugu.common.model.comics;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComicGetGroupComicsApi extends BaseApi {

    /**
     * Request parameters kept between calls; this map is the state that the two request methods
     * share.
     */
    private Map<String, String> mParam = new HashMap<>();
    public static String USER_COMICS = "?m=Api&c=Comic&a=group_comics";
    private PagingRequest getGroupComicsRequest;
    public ComicGetGroupComicsApi(Activity ctx) {
        super(ctx);
    }

    public interface IUserGroupComicsCallback {

        void onUserComicSuccess(List<comics> result);

        void onUserComicFailure(HttpException error, String strMsg);

    }

    public interface IUserGroupComicsMoreCallback {

        void onUserMoreComicSuccess(List<comics> result);

        void onUserComicFailure(HttpException error, String strMsg);

    }

    public HttpHandler getGroupComics(String group_id, String page, String pagesize, String order, final IUserGroupComicsCallback callBack) {
        HttpHandler httpHandler = null;
        CreateUtils.trace(this, "getUserComics() =group_id= " + group_id);
        CreateUtils.trace(this, "getUserComics() =order= " + order);
        // All four keys are overwritten on each call, so a new group or order starts from the page
        // the caller passes in.
        mParam.put("id", group_id);
        mParam.put("page", page);
        mParam.put("pagesize", pagesize);
        mParam.put("order", order);
        // The same map feeds both the GET parameters and the JSON copy handed to _callApi.
        RequestParams requestParams = getRequestParam(mParam,HttpRequest.HttpMethod.GET);
        JsonObject getUserComicsJson = getJsonData(mParam);
        //实例化API地址
        String userComics = API.constructApi(USER_COMICS);
        //解析数据
        httpHandler = _callApi(HttpRequest.HttpMethod.GET, requestParams, userComics, getUserComicsJson,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String strMsg) {
                        CreateUtils.trace(this, "getUserComics() request fail " + strMsg);
                        // The callback may be null; the failure is then only traced.
                        if (callBack != null){
                            callBack.onUserComicFailure(error, strMsg);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(this, "getGroupComics() request success ");
                        try {
                            //创建获取数据的对象
                            GroupComicData list_data = JSONHelper.fromJson(responseInfo.result, GroupComicData.class);
                            // A null parse result or a non-OK status goes to parseError without
                            // any callback, so the caller hears neither success nor failure in
                            // that case.
                            if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
                                if (callBack != null) callBack.onUserComicSuccess(list_data.getData().getComic_list());
                            } else parseError(responseInfo, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Exceptions, such as a null data object whose getComic_list call
                            // fails, are wrapped in an HttpException so the caller sees a single
                            // failure type.
                            if (callBack != null) callBack.onUserComicFailure(new HttpException(e), e.getMessage());
                        }
                    }
                }
        );
        return httpHandler;
    }

    /**
     * Uses its own callback type, whose success method is separate from the first-page one, while
     * its failure method has the same signature.
     */
    public HttpHandler getUserMoreComics(final IUserGroupComicsMoreCallback mCallBack) {
        HttpHandler httpHandler = null;
        // pageAdd works on the map left by the last getGroupComics or getUserMoreComics call, so
        // id, pagesize and order carry over unless pageAdd changes them; calling this first sends
        // only what pageAdd leaves in an empty map.
        pageAdd(mParam);
        RequestParams requestParams = getRequestParam(mParam,HttpRequest.HttpMethod.GET);
        JsonObject getUserComicsJson = getJsonData(mParam);
        //实例化API地址
        String userComics = API.constructApi(USER_COMICS);
        //解析数据
        httpHandler = _callApi(HttpRequest.HttpMethod.GET, requestParams, userComics, getUserComicsJson,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String strMsg) {
                        CreateUtils.trace(this, "getUserComics() request fail " + strMsg);
                        if (mCallBack != null){
                            mCallBack.onUserComicFailure(error, strMsg);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            //创建获取数据的对象
                            GroupComicData list_data = JSONHelper.fromJson(responseInfo.result, GroupComicData.class);
                            if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
                                // Parsing and error handling match getGroupComics; only the
                                // success method differs.
                                if (mCallBack != null) mCallBack.onUserMoreComicSuccess(list_data.getData().getComic_list());
                            } else parseError(responseInfo, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mCallBack != null) mCallBack.onUserComicFailure(new HttpException(e), e.getMessage());
                        }
                    }
                }
        );
        return httpHandler;
    }
}
