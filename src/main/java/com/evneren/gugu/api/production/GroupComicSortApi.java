/*
 * Sends a sort request for comics in a group by POST and reports the outcome to a callback fixed
 * at construction. initData stores ids, start, group_id and order in the instance's map and turns
 * it into POST parameters and JSON. It posts both through _callApi. Responses are parsed with the
 * inherited mGson. An HTTP_STATUS_OK status calls onGroupComicSortSuccess, and any other result
 * runs parseError and then onGroupComicSortServiceError.
 */
package com.evneren.gugu.api.production;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.production.GroupComicSort;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GroupComicSortApi extends BaseApi {

    /**
     * Set once in the constructor and called without null checks by every handler, so the
     * constructor argument must be non-null.
     */
    private GroupComicSortCallback mCallback;
    private static final String ACTION = "?m=Api&c=Comic&a=group_comic_sort";
    /**
     * Shared across calls: each initData overwrites the same four keys, so the map holds the
     * latest values rather than collecting older ones.
     */
    private Map<String, String> mParam;

    public GroupComicSortApi(Context ctx, GroupComicSortCallback comicListCallback) {
        super(ctx);
        mCallback = comicListCallback;
        mParam = new HashMap<>();
    }

    /**
     * All four values go out as the caller's strings, with no check or conversion here.
     */
    public HttpHandler initData(String ids, String start, String group_id,String order) {
        mParam.put("ids", ids);
        mParam.put("start", start);
        mParam.put("group_id", group_id);
        mParam.put("order", order);

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, getRequestParam(mParam, HttpRequest.HttpMethod.POST), constructApi(ACTION), getJsonData(mParam), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CreateUtils.trace(GroupComicSortApi.this, "result" + responseInfo.result);
                try {
                    Type type = new TypeToken<GroupComicSort>() {
                    }.getType();
                    GroupComicSort groupComicSort = mGson.fromJson(responseInfo.result, type);
                    // The constant comes first, so a null status takes the else branch instead of
                    // throwing.
                    if (groupComicSort != null && API.HTTP_STATUS_OK.equals(groupComicSort.getStatus())) {
                        mCallback.onGroupComicSortSuccess();
                    } else {
                        // BaseApi's one-argument parseError runs before the callback, so the
                        // base-class handling comes first.
                        parseError(responseInfo);
                        mCallback.onGroupComicSortServiceError();
                    }
                } catch (Exception e) {
                    // A parse exception is reported through the service-error callback.
                    CreateUtils.trace(GroupComicSortApi.this, "initData parser error");
                    mCallback.onGroupComicSortServiceError();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The exception and message are not forwarded; implementers only learn that the
                // network call failed.
                mCallback.onGroupComicSortNetworkError();
            }
        });
        return httpHandler;
    }

    /**
     * All three outcomes take no arguments, so success carries no payload.
     */
    public interface GroupComicSortCallback {

        void onGroupComicSortNetworkError();

        void onGroupComicSortServiceError();

        void onGroupComicSortSuccess();

    }
}
