/*
 * Fetches the comics of one topic with GET requests, 10 per page, while getData calls the same
 * action but parses the whole reply into a TopicComic. Which callback field is set depends on the
 * constructor: initData and loadMoreData report through mCallback, getData reports through
 * mCallback2, and the other field stays null. initData and getData store topic_id and type in
 * mParam and reset page to 1. loadMoreData reuses those values and moves page on through pageAdd.
 */
package com.evneren.gugu.api.topic;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.topic.TopicComic;
import com.evneren.gugu.utils.JSONHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicComicListApi extends BaseApi {
    private GetTopicComicListCallback mCallback;
    /**
     * Set only by the second constructor, and getData is the only method that uses it.
     */
    private GetBannerTopicComicListCallback mCallback2;
    private Map<String, String> mParam;

    private static final String ACTION = "?m=Api&c=Comic&a=topic_comic";

    /**
     * Use this constructor for initData and loadMoreData, because mCallback2 stays null.
     */
    public TopicComicListApi(Context ctx, GetTopicComicListCallback comicListCallback) {
        super(ctx);
        this.mCallback = comicListCallback;
        mParam = new HashMap<String, String>();
        mParam.put("page", "1");
        mParam.put("pagesize", "10");
    }

    /**
     * initData and loadMoreData call mCallback, which this constructor leaves null, so they need
     * the other constructor.
     */
    public TopicComicListApi(Context ctx, GetBannerTopicComicListCallback comicListCallback2) {
        super(ctx);
        this.mCallback2 = comicListCallback2;
        mParam = new HashMap<String, String>();
        mParam.put("page", "1");
        mParam.put("pagesize", "10");
    }

    public HttpHandler initData(int topicId, String type) {
        // topic_id and type stay in mParam after this call, and loadMoreData sends them again.
        mParam.put("topic_id", "" + topicId);
        mParam.put("type", type);
        mParam.put("page", "1");
        HttpHandler handler = _callApi(HttpRequest.HttpMethod.GET, this.getRequestParam(mParam, HttpRequest.HttpMethod.GET),
                constructApi(ACTION), getJsonData(mParam), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(TopicComicListApi.this, "result" + responseInfo.result);
                        try {
                            JsonElement data = parseData(responseInfo, false);
                            Type typeMineComicList = new TypeToken<List<comics>>() {
                            }.getType();
                            if (data != null) {
                                // The list sits under the "comics" key of the data object, not at
                                // its root. getAsJsonObject throws if data is not an object, and
                                // then the error callback is called.
                                List<comics> comics = mGson.fromJson(data.getAsJsonObject().get("comics"), typeMineComicList);

                                mCallback.onGetTopicComicListRefresh(comics);
                            } else {
                                parseError(responseInfo);
                                // Like a network failure, a null parse result reaches the caller
                                // only as onGetTopicComicListError.
                                mCallback.onGetTopicComicListError();
                            }
                        } catch (Exception e) {
                            // Exceptions thrown by onGetTopicComicListRefresh are caught here too
                            // and are followed by onGetTopicComicListError.
                            mCallback.onGetTopicComicListError();
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        mCallback.onGetTopicComicListError();
                    }
                });
        return handler;

    }

    public HttpHandler loadMoreData() {
        // Unlike GetMineNotTopicComicApi.loadMore, this method does not put the page back when the
        // request fails, so a retry calls pageAdd again on the already advanced value. If it is
        // called before any initData or getData, the request carries no topic_id or type.
        pageAdd(mParam);
        HttpHandler handler = this._callApi(HttpRequest.HttpMethod.GET, this.getRequestParam(mParam, HttpRequest.HttpMethod.GET),
                constructApi(ACTION), getJsonData(mParam), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JsonElement data = parseData(responseInfo, false);
                            Type typeMineComicList = new TypeToken<List<comics>>() {
                            }.getType();
                            if (data != null) {
                                // Reads the same "comics" member as initData does. A data element
                                // that is not a JSON object throws and ends in the error callback.
                                List<comics> comics = mGson.fromJson(data.getAsJsonObject().get("comics"), typeMineComicList);
                                mCallback.onGetTopicComicListLoadMore(comics);
                            } else {
                                parseError(responseInfo);
                                mCallback.onGetTopicComicListError();
                            }
                        } catch (Exception e) {
                            mCallback.onGetTopicComicListError();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Network failures and bad replies share one error callback, and neither
                        // rolls back page.
                        mCallback.onGetTopicComicListError();
                    }
                });
        return handler;
    }

    /**
     * Shares mParam with initData, so a later loadMoreData continues from page 1 of this topic and
     * type.
     */
    public HttpHandler getData(String topicId, String type) {
        mParam.put("topic_id", "" + topicId);
        mParam.put("type", type);
        mParam.put("page", "1");
        HttpHandler handler = _callApi(HttpRequest.HttpMethod.GET, this.getRequestParam(mParam, HttpRequest.HttpMethod.GET),
                constructApi(ACTION), getJsonData(mParam), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(TopicComicListApi.this, "result" + responseInfo.result);
                        try {
                            Type topicComicType=new TypeToken<TopicComic>(){}.getType();
                            // Unlike the other methods, this one parses the whole reply text into
                            // a TopicComic, status included, instead of going through parseData.
                            TopicComic topicComic= (TopicComic) JSONHelper.getObject(responseInfo.result,topicComicType);
                            // A null result or a status other than API.HTTP_STATUS_OK gives no
                            // callback at all, so mCallback2 hears only of success.
                            if(topicComic!=null && API.HTTP_STATUS_OK.equals(topicComic.getStatus())){
                                mCallback2.onGetBannerTopicComicListData(topicComic.getData());
                            }

                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
        return handler;
    }


    public interface GetTopicComicListCallback {

        void onGetTopicComicListRefresh(List<comics> data);

        void onGetTopicComicListLoadMore(List<comics> data);

        void onGetTopicComicListError();


    }
    public interface GetBannerTopicComicListCallback{
        /**
         * Receives only the data part of the TopicComic reply.
         */
        void onGetBannerTopicComicListData(TopicComic.Data topicComic);
    }

}
