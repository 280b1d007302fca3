/*
 * Retrofit service for channels: following, searching, posting works to a channel, membership
 * applications, tasks, wealth, member and rewarder lists, and the reward save flow. GET calls put
 * their parameters in the query string, which the GuguRetrofitUtil interceptor includes in its
 * signature. POST calls send form fields, which that signature leaves out. Single results come in
 * ResponseWrapper and lists in AutoResponseWrapper.
 */
package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.data.model.channel.ChannelInfo;
import com.evneren.gugu.data.model.channel.ChannelLastRewardLog;
import com.evneren.gugu.data.model.channel.ChannelMemberBean;
import com.evneren.gugu.data.model.channel.ChannelPostResult;
import com.evneren.gugu.data.model.channel.ChannelRewarderInfo;
import com.evneren.gugu.data.model.channel.ChannelTask;
import com.evneren.gugu.data.model.channel.ListChannelRewardMember;
import com.evneren.gugu.data.model.channel.SubmitChannelProduction;
import com.evneren.gugu.data.model.channel.WealthInfoBean;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;
import com.google.gson.JsonElement;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ChannelApi {

    /**
     * Follow and unfollow take the same channel_id field and differ only in the action. The reply
     * data is left raw as JsonElement.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Channel&a=follow_channel")
    Observable<ResponseWrapper<JsonElement>> followChannel(@Field("channel_id") String channelId);

    @FormUrlEncoded
    @POST("?m=Api&c=Channel&a=unfollow_channel")
    Observable<ResponseWrapper<JsonElement>> unfollowChannel(@Field("channel_id") String channelId);

    /**
     * Retrofit URL-encodes the keyword, and a null keyword drops the parameter from the query.
     */
    @GET("?m=Api&c=Channel&a=search_channel")
    Observable<AutoResponseWrapper<List<ChannelInfo>>> search(@Query("keyword") String keyword,
                                                             @Query("page") int page,
                                                             @Query("pagesize") int pageSize);

    /**
     * This call and searchChannelList go to the Manuscript controller, not Channel. Their group_id
     * and is_anim are the same pair later sent as fields to postWorksToChannel.
     */
    @GET("?m=Api&c=Manuscript&a=follow_channel_list")
    Observable<AutoResponseWrapper<List<Channel>>> followChannelList(@Query("group_id") String groupId,
                                                                    @Query("is_anim") int isAnim,
                                                                    @Query("is_follow") int isFollow,
                                                                    @Query("page") int page);

    /**
     * Adds keyword and sort_type to the same group_id and is_anim filter. Pages are counted by
     * page only, since no page size is sent.
     */
    @GET("?m=Api&c=Manuscript&a=search_channel_list")
    Observable<AutoResponseWrapper<List<Channel>>> searchChannelList(@Query("group_id") String groupId,
                                                                    @Query("is_anim") int isAnim,
                                                                    @Query("keyword") String keyword,
                                                                    @Query("page") int page,
                                                                    @Query("sort_type") int sortType);

    /**
     * Posts a work into a channel as form fields; the reply is parsed into ChannelPostResult.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Manuscript&a=post_channel")
    Observable<ResponseWrapper<ChannelPostResult>> postWorksToChannel(@Field("is_anim") int isAnim,
                                                                     @Field("group_id") String groupId,
                                                                     @Field("channel_id") String channelId);

    /**
     * Sent as a GET, so channel_id, type and page are all part of the signed query.
     */
    @GET("?m=Api&c=Manuscript&a=submit_channel")
    Observable<AutoResponseWrapper<List<SubmitChannelProduction>>> submitChannel(@Query("channel_id") String channelId,
                                                                                @Query("type") int type,
                                                                                @Query("page") int page);

    /**
     * intro is free text sent as a form field. A null intro drops the field from the body.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Channel&a=add_member_apply")
    Observable<ResponseWrapper<JsonElement>> applyChannel(@Field("channel_id") String channelId,
                                                          @Field("intro") String intro);

    /**
     * The reply data stays a raw JsonElement, so interpreting the answer is left to the caller.
     */
    @GET("?m=Api&c=Channel&a=check_apply_permission")
    Observable<ResponseWrapper<JsonElement>> checkApplyChannelPermiss(@Query("channel_id") String channelId);

    /**
     * Identified by column_id rather than channel_id, unlike the other calls here.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Channel&a=delete_column")
    Observable<ResponseWrapper<JsonElement>> deleteChannel(@Field("column_id") String columnId);

    /**
     * Returns the same Channel model as the follow lists, here as one object in ResponseWrapper.
     */
    @GET("?m=Api&c=Channel&a=get_inner_channel_info")
    Observable<ResponseWrapper<Channel>> getInnerChannelInfo(@Query("channel_id") String channelId);

    /**
     * The tasks come back as a list in AutoResponseWrapper.
     */
    @GET("?m=Api&c=Channel&a=get_channel_task_list")
    Observable<AutoResponseWrapper<List<ChannelTask>>> getChannelTaskList(@Query("channel_id") String channelId);

    /**
     * A form POST of channel_id with an int type; the reply data is left raw.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Channel&a=gain_channel_task_reward")
    Observable<ResponseWrapper<JsonElement>> gainChannelTaskReward(@Field("channel_id") String channelId,
                                                                   @Field("type") int type);

    /**
     * Returns one WealthInfoBean for the channel.
     */
    @GET("?m=Api&c=Channel&a=get_channel_wealth_info")
    Observable<ResponseWrapper<WealthInfoBean>> getChannelWealthInfo(@Query("channel_id") String channelId);

    /**
     * Takes page and pagesize like the rewarder list, but the reply is a ChannelMemberBean object
     * rather than a bare list.
     */
    @GET("?m=Api&c=Channel&a=get_member_list")
    Observable<ResponseWrapper<ChannelMemberBean>> getMemberList(@Query("channel_id") String channelId,
                                                                 @Query("type") int type,
                                                                 @Query("page") int page,
                                                                 @Query("pagesize") int pageSize);

    /**
     * user_ids is a single string field, so several ids travel joined in that one value.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Channel&a=add_recommender")
    Observable<ResponseWrapper<JsonElement>> addRecommender(@Field("channel_id") String channelId,
                                                            @Field("user_ids") String userIds);

    /**
     * A paged list using the same page and pagesize pair as getMemberList.
     */
    @GET("?m=Api&c=Channel&a=get_rewarder_list")
    Observable<AutoResponseWrapper<List<ChannelRewarderInfo>>> getRewarderList(@Query("channel_id") String channelId,
                                                                              @Query("type") int type,
                                                                              @Query("page") int page,
                                                                              @Query("pagesize") int pageSize);

    /**
     * Same shape as addRecommender: channel_id plus one user_ids string.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Channel&a=add_rewarder")
    Observable<ResponseWrapper<JsonElement>> addRewarder(@Field("channel_id") String channelId,
                                                         @Field("user_ids") String userIds);

    /**
     * Returns one ChannelRewarderInfo for a single user, the same model used by the entries of
     * getRewarderList.
     */
    @GET("?m=Api&c=Channel&a=get_member_contribute_info")
    Observable<ResponseWrapper<ChannelRewarderInfo>> getMemberContributeIfo(@Query("channel_id") String channelId,
                                                                            @Query("user_id") String userId);

    /**
     * This call and getAuthorRewardInfo share the ListChannelRewardMember reply type and take only
     * channel_id.
     */
    @GET("?m=Api&c=Channel&a=reward_member_list")
    Observable<ResponseWrapper<ListChannelRewardMember>> rewardMemberList(@Query("channel_id") String channelId);

    @GET("?m=Api&c=Channel&a=author_reward_info")
    Observable<ResponseWrapper<ListChannelRewardMember>> getAuthorRewardInfo(@Query("channel_id") String channelId);

    /**
     * The element type is written with its full package because ChannelRewardMember is not
     * imported in this file.
     */
    @GET("?m=Api&c=Channel&a=reward_author_list")
    Observable<AutoResponseWrapper<List<com.evneren.gugu.data.model.channel.ChannelRewardMember>>> getRewardAuthorList(
            @Query("channel_id") String channelId,
            @Query("page") int page,
            @Query("pagesize") int pageSize);

    /**
     * The data is a bare Integer, the same type saveChannelReward returns. type is the same int
     * that saveChannelReward and getLastChannelRewardLog take.
     */
    @GET("?m=Api&c=Channel&a=check_save_reward")
    Observable<ResponseWrapper<Integer>> checkSaveReward(@Query("channel_id") String channelId,
                                                         @Query("type") int type);

    /**
     * reward_info is "id=value,id=value".
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Channel&a=save_reward")
    Observable<ResponseWrapper<Integer>> saveChannelReward(@Field("channel_id") String channelId,
                                                           @Field("type") int type,
                                                           @Field("reward_info") String rewardInfo);

    /**
     * Takes the same channel_id and type pair as checkSaveReward and saveChannelReward.
     */
    @GET("?m=Api&c=Channel&a=get_last_reward_log")
    Observable<ResponseWrapper<ChannelLastRewardLog>> getLastChannelRewardLog(@Query("channel_id") String channelId,
                                                                             @Query("type") int type);
}
