/*
 * Declares the square-feed, publish-check and personality-matching endpoints as a Retrofit service
 * interface, so each method only describes a request and Retrofit builds the implementation. Every
 * path begins with "?", so it resolves against the configured base URL and the server routes on
 * the m, c and a query values. Each call returns a cold RxJava Observable: nothing is sent until
 * subscription, and each subscription sends its own request.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.home.recommend.FeaturedHeader;
import com.evneren.gugu.data.model.square.AllWorks;
import com.evneren.gugu.data.model.square.CheckPublishPostResult;
import com.evneren.gugu.data.model.square.DreamIslandEntranceInfo;
import com.evneren.gugu.data.model.square.IdeaMessage;
import com.evneren.gugu.data.model.square.SquareAlertInfo;
import com.evneren.gugu.data.model.square.SquareDiscoveryTab;
import com.evneren.gugu.data.model.square.SquareFollowList;
import com.evneren.gugu.data.model.square.SquarePostList;
import com.evneren.gugu.data.model.square.expansion.BanInfo;
import com.evneren.gugu.data.model.square.expansion.MatchInfo;
import com.evneren.gugu.data.model.square.expansion.PersonalityInfo;
import com.evneren.gugu.data.model.square.expansion.PersonalityTagType;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SquareApi {
    /**
     * page and loadmode are primitive ints, so both are always added to the query string, zero
     * included.
     */
    @GET("?m=Api&c=Post&a=get_user_recommend_post_list")
    Observable<ResponseWrapper<SquarePostList>> getRecommendPostList(@Query("page") int page,
                                                                    @Query("loadmode") int loadMode);

    @GET("?m=Api&c=Region&a=get_new_banner_list")
    Observable<ResponseWrapper<FeaturedHeader>> getBanner(@Query("subject_id") int subjectId);

    /**
     * Pages by cursor instead of page number: last_id is a String, and Retrofit drops a query
     * parameter whose value is null, so a null lastId sends only pagesize.
     */
    @GET("?m=Api&c=Post&a=get_post_message_list_new")
    Observable<AutoResponseWrapper<List<IdeaMessage>>> getIdeaMessageList(@Query("last_id") String lastId,
                                                                          @Query("pagesize") int pageSize);

    /**
     * Uses the same last_id and pagesize cursor paging as getIdeaMessageList, but returns one
     * SquareFollowList in ResponseWrapper instead of a list in AutoResponseWrapper.
     */
    @GET("?m=Api&c=Post&a=get_user_attention_post_list")
    Observable<ResponseWrapper<SquareFollowList>> getUserAttentionPostList(@Query("last_id") String lastId,
                                                                           @Query("pagesize") int pageSize);

    @GET("?m=Api&c=Post&a=get_square_alert")
    Observable<ResponseWrapper<SquareAlertInfo>> getSquareAlert();

    @GET("?m=Api&c=Post&a=get_square_tab_list")
    Observable<AutoResponseWrapper<List<SquareDiscoveryTab>>> getSquareTabList();

    /**
     * type and obj_type are forwarded unchanged as ints; the interface puts no limits on their
     * values.
     */
    @GET("?m=Api&c=RewardQuestion&a=get_reward_all_obj_list")
    Observable<ResponseWrapper<AllWorks>> getRewardAllObjeList(@Query("type") int type, @Query("obj_type") int objType);

    @GET("?m=Api&c=Island&a=get_island_latest_mood")
    Observable<ResponseWrapper<DreamIslandEntranceInfo>> getIslandInfo();

    @GET("?m=Api&c=Post&a=check_add_post")
    Observable<ResponseWrapper<CheckPublishPostResult>> checkPublishPostAuthority(@Query("allow_check") int allowCheck);

    /******************* 声优匹配扩展 ********************/
    @POST("?m=Api&c=RadioMatching&a=check_user_disabled")
    Observable<ResponseWrapper<BanInfo>> checkUserDisabled();

    /**
     * Returns the same BanInfo type as check_user_disabled; both are POSTs with no parameters.
     */
    @POST("?m=Api&c=RadioMatching&a=check_user_radio_disabled")
    Observable<ResponseWrapper<BanInfo>> checkUserRadioDisabled();

    @POST("?m=Api&c=RadioMatching&a=get_match_module")
    Observable<ResponseWrapper<MatchInfo>> getMatchInfo();

    @FormUrlEncoded
    @POST("?m=Api&c=RadioMatching&a=get_default_label_list")
    Observable<ResponseWrapper<JsonElement>> getDefaultTags(@Field("type_id") String id);

    @POST("?m=Api&c=RadioMatching&a=get_character_label_list")
    Observable<AutoResponseWrapper<List<PersonalityTagType>>> getPersonalityTagList();

    @POST("?m=Api&c=RadioMatching&a=get_my_character_info")
    Observable<ResponseWrapper<PersonalityInfo>> getPersonalityInfo();

    /**
     * All five tag groups go as form fields in one request, and Retrofit skips a field whose value
     * is null, so the server receives only the groups that were given.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=RadioMatching&a=uc_character_label")
    Observable<AutoResponseWrapper<Boolean>> commitPersonalityTags(@Field("game") String game,
        @Field("star") String star,
        @Field("mind") String mind,
        @Field("with") String wtih,
        @Field("aims") String aims);
}
