/*
 * Declares subscription endpoints: paged lists of subscribed channels, groups and activities,
 * recommended items, dislike reasons and reports, and actions that follow or unfollow a group,
 * follow works or like a serial. The write actions are form POSTs except likeSerial, which sends
 * its values as GET query parameters. Each call returns a cold Observable that sends the request
 * when subscribed.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.data.model.subscribe.DislikeReason;
import com.evneren.gugu.data.model.subscribe.RecommendInfo;
import com.evneren.gugu.data.model.subscribe.SubscribeArt;
import com.evneren.gugu.data.model.subscribe.SubscribeInfo;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SubscribeApi {
    @GET("?m=Api&c=Channel&a=get_subscribed_channel_list")
    Observable<AutoResponseWrapper<List<Channel>>> getSubscribeChannels(@Query("page") int page,
                                                                        @Query("pagesize") int pageSize);

    @GET("?m=Api&c=Creation&a=get_subscribed_group_list")
    Observable<AutoResponseWrapper<List<SubscribeArt>>> getSubscribeGroupList(@Query("page") int page,
                                                                              @Query("pagesize") int pageSize);

    @GET("?m=Api&c=HomePage&a=get_subscribed_obj_action_list")
    Observable<AutoResponseWrapper<List<SubscribeInfo>>> getSubscribeActivities(@Query("page") int page,
                                                                                @Query("pagesize") int pageSize);

    @GET("?m=Api&c=User&a=get_dislike_action_reason_list")
    Observable<AutoResponseWrapper<List<DislikeReason>>> getUnlikeSubscribeInfoList();

    /**
     * All four values go in the form body. author_id, reason_id and log_id are Strings that
     * Retrofit omits when null, while type is always sent.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=User&a=add_dislike_action_reason")
    Observable<ResponseWrapper<Object>> reportNotLikeSubscribeInfo(@Field("author_id") String authorId,
                                                                   @Field("reason_id") String reasonId,
                                                                   @Field("log_id") String logId,
                                                                   @Field("type") int type);

    @GET("?m=Api&c=HomePage&a=get_rec_subscribe_obj_list")
    Observable<AutoResponseWrapper<List<RecommendInfo>>> getRecommendList();

    @FormUrlEncoded
    @POST("?m=Api&c=Creation&a=follow_group")
    Observable<ResponseWrapper<Object>> subscribe(@Field("type") int type, @Query("group_id") String groupId);

    /**
     * Splits its values the same way as subscribe: type in the form body, group_id in the query
     * string.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Creation&a=unfollow_group")
    Observable<ResponseWrapper<Object>> unSubscribe(@Field("type") int type, @Query("group_id") String groupId);

    /**
     * ids is a single form field, so callers must pack any set of ids into this one string.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Creation&a=follow_works")
    Observable<ResponseWrapper<JsonElement>> subscribeWorks(@Field("ids") String ids);

    /**
     * Sent as GET, so obj_type and obj_id travel in the URL instead of a form body.
     */
    @GET("?m=Api&c=Creation&a=like_group")
    Observable<ResponseWrapper<JsonElement>> likeSerial(@Query("obj_type") int objType,
                                                        @Query("obj_id") String objId);
}
