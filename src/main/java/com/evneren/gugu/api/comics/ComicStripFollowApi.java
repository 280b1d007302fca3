/*
 * Follows or unfollows a comic series by group id through two GET calls of the same shape. Each
 * method puts group_id into a map and turns it into request parameters with getRequestParam and
 * into JSON with getJsonData. It then sends the request through _callApi from API and returns the
 * HttpHandler.
 */
package com.evneren.gugu.api.comics;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.game.CreateUtils;

import java.util.HashMap;

/**
 * 漫画连载的关注取关api
 */
public class ComicStripFollowApi extends API {
    /**
     * 关注
     */
    private static String COMIC_STRIP_FOLLOW = "?m=Api&c=Comic&a=group_follow";
    /**
     * 取关
     */
    private static String COMIC_STRIP_UNFOLLOW = "?m=Api&c=Comic&a=group_unfollow";

    public ComicStripFollowApi(Context context) {
        super(context);
    }


    /**
     * Each method signals only that the matching request got a response; neither one carries the
     * response body.
     */
    public interface IComicStripFollowApiCallback {
        void onFollowSuccess();

        void onUnfollowSuccess();
    }

    /**
     * 关注
     *
     * @param groupId  groupid
     * @param callBack
     * @return
     */
    public HttpHandler comicStripFollow(final String groupId, final IComicStripFollowApiCallback callBack) {
        // This map is the single source for both the request parameters and the JSON object, so a
        // key added here reaches both.
        HashMap<String, String> param = new HashMap<>();
        param.put("group_id", groupId);

        // onSuccess calls onFollowSuccess without reading the response body, so any delivered
        // response counts as success whatever its status. onFailure reports nothing.
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), API.constructApi(COMIC_STRIP_FOLLOW), getJsonData(param), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (callBack != null) {
                    callBack.onFollowSuccess();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

        return httpHandler;
    }

    /**
     * 取关
     *
     * @param groupId  groupid
     * @param callBack
     * @return
     */
    public HttpHandler comicStripUnfollow(final String groupId, final IComicStripFollowApiCallback callBack) {
        HashMap<String, String> param = new HashMap<>();
        param.put("group_id", groupId);

        // Same flow as the follow call, but against the unfollow address. The response body is
        // only traced before onUnfollowSuccess runs.
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), API.constructApi(COMIC_STRIP_UNFOLLOW), getJsonData(param), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CreateUtils.trace(ComicStripFollowApi.this, "comicStripUnfollow() request success " + responseInfo.result);
                if (callBack != null) {
                    callBack.onUnfollowSuccess();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

        return httpHandler;
    }
}
