/*
 * Declares the live-room HTTP calls as a Retrofit interface: background and tag lookup, starting
 * and stopping a broadcast, gifts, following, visitors, rankings, the fan group, music search and
 * red packets. Each method's relative URL holds only a query string, and its m, c and a parameters
 * choose the server action. Extra arguments become form fields or query pairs after those, and the
 * reply is parsed into the declared wrapper type. Callers get a cold RxJava Observable, so nothing
 * is sent until it is subscribed.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.live.AnchorRankInfoWrapper;
import com.evneren.gugu.data.model.live.FansJoinResult;
import com.evneren.gugu.data.model.live.FinishLiveInfo;
import com.evneren.gugu.data.model.live.FollowLiveInfo;
import com.evneren.gugu.data.model.live.LastLiveInfo;
import com.evneren.gugu.data.model.live.LiveBgInfo;
import com.evneren.gugu.data.model.live.LiveBgTag;
import com.evneren.gugu.data.model.live.LiveCoinRainInfo;
import com.evneren.gugu.data.model.live.LiveCoinRainStart;
import com.evneren.gugu.data.model.live.LiveContributionInfoWrapper;
import com.evneren.gugu.data.model.live.LiveFansTitleList;
import com.evneren.gugu.data.model.live.LiveMsgSetting;
import com.evneren.gugu.data.model.live.LiveRoomDetailEnvelop;
import com.evneren.gugu.data.model.live.LiveUser;
import com.evneren.gugu.data.model.live.LiveUserCard;
import com.evneren.gugu.data.model.live.fans.FansMemberList;
import com.evneren.gugu.data.model.live.fans.FansPrivilegeIntroduce;
import com.evneren.gugu.data.model.live.fans.FansPrivilegeList;
import com.evneren.gugu.data.model.live.fans.FansTaskList;
import com.evneren.gugu.data.model.talk.ResultIntEnvelope;
import com.evneren.gugu.data.model.talk.gift.GiftInfo;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LiveApi {
    @POST("?m=Api&c=LiveBroadcast&a=get_latest_studio_info")
    Observable<ResponseWrapper<LastLiveInfo>> getLatestLiveInfo();

    /**
     * 直播间漫画背景
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=get_bgmaterial_list")
    Observable<AutoResponseWrapper<List<LiveBgInfo>>> getBgList(@Field("cid") String cid);

    /**
     * 直播间漫画背景
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=get_bgmaterial_categories_list")
    Observable<AutoResponseWrapper<List<LiveBgTag>>> getBgTags(@Field("type") int type);

    /**
     * The three values travel as form fields, e.g. material_type 2 is sent as material_type=2; the
     * background can be picked from the getBgList results.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=to_change_background")
    Observable<AutoResponseWrapper<String>> changeLiveBg(@Field("live_id") String mLiveId,
                                                         @Field("material_type") int materialType,
                                                         @Field("material_id") String materialId);

    /**
     * Plain GET with no arguments; the reply is a list of label strings.
     */
    @GET("?m=Api&c=LiveBroadcast&a=get_default_label_list")
    Observable<AutoResponseWrapper<List<String>>> getLiveDefaultTags();

    /**
     * Like getLatestLiveInfo, this POST carries an empty body, so the request identifies no room
     * or anchor itself.
     */
    @POST("?m=Api&c=LiveBroadcast&a=today_reject_notice")
    Observable<AutoResponseWrapper<String>> rejectLiveNotice();

    @GET("?m=Api&c=LiveBroadcast&a=get_gift_list")
    Observable<ResponseWrapper<GiftInfo>> getGiftList(@Query("anchor_id") String anchorId);

    /**
     * Each subscription to the returned Observable sends a new request, so subscribing twice sends
     * the gift twice; giftNum goes out as text, e.g. 5 becomes gift_num=5.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=to_give_gift")
    Observable<ResponseWrapper<ResultIntEnvelope>> sendGift(@Field("live_id") String liveId, @Field("gift_id") String giftId, @Field("gift_num") int giftNum);

    /**
     * Keyed by the room's live_id; the reply is a single FinishLiveInfo object, not a list.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=get_studio_closed_info")
    Observable<ResponseWrapper<FinishLiveInfo>> getFinishDialogInfo(@Field("live_id") String mLiveId);

    /**
     * Following and unfollowing both identify the anchor through the room's live_id rather than an
     * anchor id, and both reply with ResultIntEnvelope.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=cancel_follow_anchor")
    Observable<ResponseWrapper<ResultIntEnvelope>> unFollow(@Field("live_id") String mLiveId);

    /**
     * Mirror of unFollow: same field and reply type, different action name.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=to_follow_anchor")
    Observable<ResponseWrapper<ResultIntEnvelope>> follow(@Field("live_id") String mLiveId);

    /**
     * Although named for a message setting, this calls get_follow_anchor_list and parses the paged
     * reply as LiveMsgSetting; page and pagesize go unchecked in the query.
     */
    @GET("?m=Api&c=LiveBroadcast&a=get_follow_anchor_list")
    Observable<ResponseWrapper<LiveMsgSetting>> getLiveMsgSetting(@Query("page") int page, @Query("pagesize") int pagesize);

    /**
     * The reply stays a raw Gson JsonElement, so the caller must map the list itself; page and
     * pageSize are form fields, not query pairs.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=get_popular_studio_list")
    Observable<ResponseWrapper<JsonElement>> getRecommendLiveList(@Field("page") int page, @Field("pagesize") int pageSize);

    /**
     * No arguments; the reply is also a raw JsonElement for the caller to parse.
     */
    @GET("?m=Api&c=LiveBroadcast&a=get_recommend_anchor_list")
    Observable<ResponseWrapper<JsonElement>> getRecommendAnchorList();

    /**
     * 关注直播间列表
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=get_follow_studio_list")
    Observable<ResponseWrapper<FollowLiveInfo>> getConcernLiveList(@Field("page") int page, @Field("pagesize") int pageSize);

    /**
     * 直播间视频及其他信息
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=get_studio_info")
    Observable<ResponseWrapper<LiveRoomDetailEnvelop>> liveRoomDetail(@Field("live_id") String mLiveId, @Field("ctype") int userType);

    /**
     * Sends only live_id; the ResultIntEnvelope reply carries the result.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=check_studio_status")
    Observable<ResponseWrapper<ResultIntEnvelope>> checkIsOnLiving(@Field("live_id") String mLiveId);

    /**
     * 上报直播间换装
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=to_dress_up")
    Observable<ResponseWrapper<ResultIntEnvelope>> reportChangeCharacter(@Field("live_id") String mLiveId, @Field("json_data") String mJsonData);

    /**
     * 开始一场直播
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=start_broadcasting")
    Observable<AutoResponseWrapper<String>> startLive(@Field("studio_cover") String coverUrl,
                                              @Field("studio_title") String title,
                                              @Field("studio_label") String tags,
                                              @Field("character_id") String characterId);


    /**
     * 结束直播
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=stop_broadcasting")
    Observable<ResponseWrapper<ResultIntEnvelope>> stopLive(@Field("live_id") String mLiveId);

    /**
     * Paged visitor list for one room; page and pagesize are form fields sent with live_id.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=get_studio_visitor_list")
    Observable<AutoResponseWrapper<List<LiveUser>>> getLiveVisitorList(@Field("live_id") String mLiveId, @Field("page") int page, @Field("pagesize") int pagesize);

    /**
     * Sends the room and the visitor's user_id; the reply is a plain string inside
     * AutoResponseWrapper.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=studio_ban_visitor")
    Observable<AutoResponseWrapper<String>> banLiveVisitor(@Field("live_id") String mLiveId, @Field("user_id") String userId);

    /**
     * Only anchor_id is sent and no on/off value, so the request itself does not state which
     * setting is wanted.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=anchor_push_switch")
    Observable<AutoResponseWrapper<String>> switchLivePush(@Field("anchor_id") String mAnchorId);


    /**
     * Takes both the viewed user's id and the anchor's id, sent as user_id and anchor_id form
     * fields.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=get_user_homepage")
    Observable<AutoResponseWrapper<LiveUserCard>> getUserCardInfo(@Field("user_id") String mAntherUserId, @Field("anchor_id") String mAnchorId);

    //顶部主播本月排行
    @GET("?m=Api&c=LiveBroadcast&a=get_anchor_month_leaderboard_list")
    Observable<ResponseWrapper<AnchorRankInfoWrapper>> getMonthAnchorRank(@Query("anchor_id") String anchorId, @Query("page") int page, @Query("pagesize") int pagesize);

    //顶部主播本周排行
    @GET("?m=Api&c=LiveBroadcast&a=get_anchor_week_leaderboard_list")
    Observable<ResponseWrapper<AnchorRankInfoWrapper>> getWeekAnchorRank(@Query("anchor_id") String anchorId, @Query("page") int page, @Query("pagesize") int pagesize);

    //主播贡献列表
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=get_visitor_contribution_list")
    Observable<ResponseWrapper<LiveContributionInfoWrapper>> getContributionList(@Field("live_id") String anchorId, @Field("page") int page, @Field("pagesize") int pagesize);

    //主播总排行(需要提供直播id)
    @GET("?m=Api&c=LiveBroadcast&a=get_visitor_contribution_total_list")
    Observable<ResponseWrapper<LiveContributionInfoWrapper>> getContributionTotalList(@Query("live_id") String live_id, @Query("page") int page, @Query("pagesize") int pagesize);

    //主播本周排行(需要提供直播id)
    @GET("?m=Api&c=LiveBroadcast&a=get_visitor_contribution_week_list")
    Observable<ResponseWrapper<LiveContributionInfoWrapper>> getContributionWeekList(@Query("live_id") String live_id, @Query("page") int page, @Query("pagesize") int pagesize);

    /**
     * A GET that returns a raw JsonElement; anchor_id is the only argument.
     */
    @GET("?m=Api&c=LiveBroadcast&a=set_anchor_unrecommend")
    Observable<ResponseWrapper<JsonElement>> setAnchorUnrecommend(@Query("anchor_id") String anchorId);

    /**
     * 直播间粉丝群权益列表
     */
    @GET("?m=Api&c=LiveBroadcast&a=get_fan_privilege_list")
    Observable<ResponseWrapper<FansPrivilegeList>> getFansPrivilegeList(@Query("anchor_id") String anchorId);

    /**
     * 直播间检查是否加入粉丝群
     */
    @GET("?m=Api&c=LiveBroadcast&a=check_join_fan_group")
    Observable<AutoResponseWrapper<Integer>> checkJoinFansGroup(@Query("anchor_id") String anchorId);

    /**
     * 粉丝群任务列表
     */
    @GET("?m=Api&c=LiveBroadcast&a=get_fan_group_task_list")
    Observable<ResponseWrapper<FansTaskList>> getFansTaskList(@Query("anchor_id") String anchorId);

    /**
     * 完成粉丝群任务
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=finished_fan_group_task")
    Observable<ResponseWrapper<JsonElement>> doFansTask(@Field("anchor_id") String anchorId, @Field("task_id") String taskId);

    /**
     * 成员列表
     */
    @GET("?m=Api&c=LiveBroadcast&a=get_fan_group_user_list")
    Observable<ResponseWrapper<FansMemberList>> getFansMemberList(@Query("anchor_id") String anchorId, @Query("page") int page, @Query("pagesize") int pagesize);

    /**
     * 加入粉丝群
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=join_fan_group")
    Observable<ResponseWrapper<FansJoinResult>> joinFansGroup(@Field("anchor_id") String anchorId, @Field("fee_type") int feeType);

    /**
     * 获取网络音乐列表
     */
    @GET("?m=Api&c=LiveBroadcast&a=get_network_music_list")
    Observable<ResponseWrapper<JsonElement>> getNetworkMusicList(@Query("song_name") String songName, @Query("page") int page, @Query("pagesize") int pagesize);

    /**
     * 直播间粉丝特权文描
     */
    @GET("?m=Api&c=LiveBroadcast&a=get_fan_privilege_info")
    Observable<ResponseWrapper<FansPrivilegeIntroduce>> getFansPrivilegeIntroduce(@Query("anchor_id") String anchorId, @Query("type") String type);

    /**
     * Form POST with live_id alone; the reply is ResultIntEnvelope like follow and stopLive.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=visitor_leave_studio")
    Observable<ResponseWrapper<ResultIntEnvelope>> visitorLeave(@Field("live_id") String mLiveId);

    /**
     * 编辑粉丝群等级头衔
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcast&a=edit_fan_title")
    Observable<ResponseWrapper<Object>> editFanTitle(@Field("anchor_id") String anchorId,
                                                     @Field("level_1") String t1,
                                                     @Field("level_2") String t2,
                                                     @Field("level_3") String t3,
                                                     @Field("level_4") String t4,
                                                     @Field("level_5") String t5);

    /**
     * 粉丝群等级头衔
     */
    @GET("?m=Api&c=LiveBroadcast&a=get_fan_title_list")
    Observable<ResponseWrapper<LiveFansTitleList>> getFanTitleList(@Query("anchor_id") String anchorId);

    /**
     * Uses the LiveBroadcastRedPacket controller rather than LiveBroadcast; scene_id travels with
     * live_id as form fields.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=LiveBroadcastRedPacket&a=gain_red_packet")
    Observable<ResponseWrapper<LiveCoinRainInfo>> gainRedPacket(@Field("live_id") String mLiveId, @Field("scene_id") String sceneId);

    /**
     * Unlike gainRedPacket, this is a GET, so live_id is sent as a query pair.
     */
    @GET("?m=Api&c=LiveBroadcastRedPacket&a=start_red_packet_activity")
    Observable<ResponseWrapper<LiveCoinRainStart>> startRedPack(@Query("live_id") String mLiveId);
}
