/*
 * Follows or unfollows a topic with a GET request carrying its topic_id, and reports the outcome
 * to the callback given at construction. Both calls reuse one parameter map and overwrite topic_id
 * each time. Success is judged only by parseData returning a non-null element, and the same
 * TopicModel passed in is handed back on success.
 */
package com.evneren.gugu.api.topic;

import android.content.Context;

import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.model.home.TopicModel;

import java.util.HashMap;
import java.util.Map;

public class FollowTopicApi extends BaseApi {
    /**
     * Fixed at construction, and every result of both methods goes to it.
     */
    private FollowTopicCallback mCallback;
    private Map<String,String> mParam;
    private static final String ACTION = "?m=Api&c=Comic&a=topic_follow";
    private static final String ACTION_REMOVE = "?m=Api&c=Comic&a=topic_follow_remove";

    public FollowTopicApi(Context ctx, FollowTopicCallback callback) {
        super(ctx);
        this.mCallback = callback;
        mParam = new HashMap<String,String>();
    }

    public HttpHandler follow(final TopicModel topicModel) {
        // The map outlives each call, so this overwrites the topic_id left by an earlier follow or
        // followRemove.
        mParam.put("topic_id", "" + topicModel.getmId());
        HttpHandler handler = this._callApi(HttpRequest.HttpMethod.GET, this.getRequestParam(mParam, HttpRequest.HttpMethod.GET),
                constructApi(ACTION), getJsonData(mParam), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                         try{
                             JsonElement data=parseData(responseInfo,false);
                             // The content of the data element is not read; only its presence
                             // counts as success.
                             if(data!=null){
                                 mCallback.onFollowSuccess(topicModel);
                             }
                             else{
                                 mCallback.onFollowError();
                             }
                         }
                        catch (Exception e){

                         }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A network failure and a failed reply both end in onFollowError, so the
                        // caller cannot tell them apart.
                        mCallback.onFollowError();
                    }
                });
        return handler;
    }

    public HttpHandler followRemove(final TopicModel topicModel) {
        mParam.put("topic_id",""+topicModel.getmId());
        HttpHandler handler = this._callApi(HttpRequest.HttpMethod.GET, this.getRequestParam(mParam, HttpRequest.HttpMethod.GET),
                constructApi(ACTION_REMOVE), getJsonData(mParam), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try{
                            JsonElement data=parseData(responseInfo,false);
                            if(data!=null){
                                mCallback.onFollowRemoveSuccess(topicModel);
                            }
                            else{
                                // Unfollow failures also go to onFollowError, because the
                                // interface has no separate remove-error method.
                                mCallback.onFollowError();
                            }
                        }
                        catch (Exception e){

                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        mCallback.onFollowError();
                    }
                });
        return handler;
    }

    public interface FollowTopicCallback {

        void onFollowSuccess(TopicModel model);

        void onFollowRemoveSuccess(TopicModel model);

        /**
         * Called when either follow or followRemove fails, whether the failure comes from the
         * server or the network.
         */
        void onFollowError();
    }


}
