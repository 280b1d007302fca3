/*
 * Declares endpoints for the followed-users area: the current user's info, activity feeds, likes,
 * subscribed channel and group lists, blog posting, attention values and tags.
 * getSubscribedChannelList and getSubscribedGroupList hit the same server actions as the channel
 * and group lists in SubscribeApi but bind them to ChannelInfo and UserComicWorksGroup. Results
 * come back as cold Observables that request on subscription.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.channel.ChannelInfo;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.ConcernListApiEnvelope;
import com.evneren.gugu.data.model.subscribed.ConcernUserInfo;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SubscribedApi {

    /**
     * Java resolves this overload at compile time: the no-argument form calls
     * get_action_user_info, and the user_id form below calls get_subscribed_user_info.
     */
    @GET("?m=Api&c=User&a=get_action_user_info")
    Observable<AutoResponseWrapper<ConcernUserInfo>> getSubscribedUserInfo();

    /**
     * Sends both a cursor and a page number: pageId becomes last_id and is omitted when null,
     * while page and pagesize are always sent.
     */
    @GET("?m=Api&c=User&a=get_subscribed_user_action_list")
    Observable<ResponseWrapper<ConcernListApiEnvelope>> getSubscribedUserActionList(@Query("last_id") String pageId,
                                                                                    @Query("page") int page,
                                                                                    @Query("pagesize") int pageSize);

    /**
     * type and sp_type are primitive ints and are always sent as form fields; target_id is dropped
     * if it is null.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=User&a=add_target_like")
    Observable<ResponseWrapper<JsonElement>> addTargetLike(@Field("type") int type,
                                                           @Field("sp_type") int spType,
                                                           @Field("target_id") String targetId);

    @GET("?m=Api&c=Channel&a=get_subscribed_channel_list")
    Observable<AutoResponseWrapper<List<ChannelInfo>>> getSubscribedChannelList(@Query("page") int page,
                                                                                @Query("pagesize") int pageSize);

    @GET("?m=Api&c=Creation&a=get_subscribed_group_list")
    Observable<AutoResponseWrapper<List<UserComicWorksGroup>>> getSubscribedGroupList(@Query("page") int page,
                                                                                      @Query("pagesize") int pageSize);

    @GET("?m=Api&c=User&a=get_subscribed_user_info")
    Observable<AutoResponseWrapper<UserInfo>> getSubscribedUserInfo(@Query("user_id") String userId);

    /*动态*/
    @GET("?m=Api&c=User&a=get_rec_user_action_list")
    Observable<AutoResponseWrapper<List<CircleOfConcern>>> getRecUserActionList();

    /**
     * img_list is one String field, so any image references must already be packed into it before
     * the call.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=UserBlog&a=send_blog")
    Observable<ResponseWrapper<JsonElement>> publish(@Field("message") String message, @Field("img_list") String img_list);

    /**
     * type goes in the form body and user_id in the URL query string.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=User&a=add_attention_value")
    Observable<ResponseWrapper<Object>> addAttentionValue(@Field("type") int type, @Query("user_id") String userId);

    /**
     * Pages by cursor: lid becomes last_id and page_size becomes pagesize; no page number is sent.
     */
    @GET("?m=Api&c=User&a=get_user_action_list")
    Observable<AutoResponseWrapper<List<CircleOfConcern>>> getUserActionList(@Query("user_id") String user_id, @Query("last_id") String lid, @Query("pagesize") int page_size);

    /**
     * Unlike getUserActionList, this call sends no last_id cursor, only user_id and pagesize.
     */
    @GET("?m=Api&c=User&a=get_miss_user_action_list")
    Observable<AutoResponseWrapper<List<CircleOfConcern>>> getUserMissedMomentList(@Query("user_id") String userId, @Query("pagesize") int pagesize);

    @GET("?m=Api&c=HomePage&a=get_new_tags_list")
    Observable<AutoResponseWrapper<List<Tag>>> listTags();

}
