/*
 * Declares the Retrofit endpoints for clubs: joining and recruiting, member management, club
 * editing and deletion, styles and scale upgrades, sign-in, tasks, contribution ranks and the club
 * shop. Every path is query-only, with m, c and a selecting the server handler. Arguments go into
 * the query string for GET methods and into a form body for @FormUrlEncoded POST methods.
 * Responses come wrapped in either ResponseWrapper or AutoResponseWrapper, and the declared return
 * type fixes that choice per method. Callers must unwrap each result according to its own
 * signature.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.club.BoxGain;
import com.evneren.gugu.data.model.club.CheckResult;
import com.evneren.gugu.data.model.club.ClubHomePageData;
import com.evneren.gugu.data.model.club.ClubInfo;
import com.evneren.gugu.data.model.club.ClubRecruitInfo;
import com.evneren.gugu.data.model.club.ClubShopGift;
import com.evneren.gugu.data.model.club.ClubShopMainPage;
import com.evneren.gugu.data.model.club.ClubStyleChange;
import com.evneren.gugu.data.model.club.ComicClubContribution;
import com.evneren.gugu.data.model.club.ComicClubMember;
import com.evneren.gugu.data.model.club.ComicClubPermissionItem;
import com.evneren.gugu.data.model.club.ComicClubTask;
import com.evneren.gugu.data.model.club.ComicClubUpgrade;
import com.evneren.gugu.data.model.club.RecruitMessage;
import com.evneren.gugu.data.model.club.ScaleData;
import com.evneren.gugu.data.model.club.SignInData;
import com.evneren.gugu.data.model.user.UserIdentity;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ClubApi {

    /**
     * Answers a join request identified by id. refuseJoin sends the same id to reject_join, and
     * both return a CheckResult.
     */
    @GET("?m=Api&c=club&a=accept_join")
    Observable<ResponseWrapper<CheckResult>> acceptJoin(
            @Query("id") String id
    );

    /**
     * Takes the same style_id and version as changeStyle but calls club_style_buy and returns a
     * ClubStyleChange. changeStyle instead returns a list of ComicClubUpgrade inside an
     * AutoResponseWrapper.
     */
    @GET("?m=Api&c=Club&a=club_style_buy")
    Observable<ResponseWrapper<ClubStyleChange>> buyStyle(
            @Query("style_id") String styleId,
            @Query("version") String version
    );

    @FormUrlEncoded
    @POST("?m=Api&c=Club&a=change_member_type")
    Observable<ResponseWrapper<JsonElement>> changeMemberType(
            @Field("member_id") String memberId,
            @Field("type") int type
    );

    @GET("?m=Api&c=Club&a=club_style_change")
    Observable<AutoResponseWrapper<List<ComicClubUpgrade>>> changeStyle(
            @Query("style_id") String styleId,
            @Query("version") String version
    );

    /**
     * Overloaded with the next method, and both hit check_right_to_join. This two-argument form
     * parses the body as a ComicClubPermissionItem. Adding join_user_id selects the form that
     * parses it as CheckResult, so the arity chosen decides how the same handler's response is
     * read.
     */
    @GET("?m=Api&c=club&a=check_right_to_join")
    Observable<ResponseWrapper<ComicClubPermissionItem>> checkRightToJoin(
            @Query("type") String type,
            @Query("club_id") String clubId
    );

    @GET("?m=Api&c=club&a=check_right_to_join")
    Observable<ResponseWrapper<CheckResult>> checkRightToJoin(
            @Query("type") String type,
            @Query("club_id") String clubId,
            @Query("join_user_id") String joinUserId
    );

    @GET("?m=Api&c=Club&a=check_right_to_recruit")
    Observable<ResponseWrapper<CheckResult>> checkRightToRecruit(
            @Query("type") String type,
            @Query("club_id") String clubId
    );

    @FormUrlEncoded
    @POST("?m=Api&c=ClubShop&a=gain_club_shop_gift")
    Observable<ResponseWrapper<ClubShopGift>> clubShopGift(
            @Field("user_id") String userId
    );

    @GET("?m=Api&c=Club&a=club_sign_in")
    Observable<ResponseWrapper<SignInData>> clubSignIn(

    );

    /**
     * Paged by page number and pagesize; both are primitives and always sent, while a null version
     * String is dropped from the query.
     */
    @GET("?m=Api&c=Club&a=club_style_list")
    Observable<AutoResponseWrapper<List<ComicClubUpgrade>>> clubStyleList(
            @Query("version") String version,
            @Query("page") int page,
            @Query("pagesize") int pageSize
    );

    /**
     * version and scale_id go in the form body, and the result is parsed as ScaleData.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Club&a=club_scale_upgrade")
    Observable<ResponseWrapper<ScaleData>> clubUpgrade(
            @Field("version") String version,
            @Field("scale_id") String scaleId
    );

    @FormUrlEncoded
    @POST("?m=Api&c=Club&a=delete_club")
    Observable<ResponseWrapper<JsonElement>> deleteComicClub(
            @Field("club_id") String clubId
    );

    @FormUrlEncoded
    @POST("?m=Api&c=Club&a=edit_club")
    Observable<ResponseWrapper<ClubInfo>> editComicClub(
            @Field("id") String id,
            @Field("logo_url") String logoUrl,
            @Field("name") String name,
            @Field("descp") String descp
    );

    @FormUrlEncoded
    @POST("?m=Api&c=Club&a=exchange_club")
    Observable<ResponseWrapper<JsonElement>> exchangeComicClub(
            @Field("club_id") String clubId,
            @Field("user_id") String userId
    );

    @FormUrlEncoded
    @POST("?m=Api&c=ClubShop&a=exchange_goods")
    Observable<ResponseWrapper<JsonElement>> exchangeGoods(
            @Field("goods_id") String goodsId
    );

    @GET("?m=Api&c=Club&a=follow_club")
    Observable<ResponseWrapper<Object>> followClub(
            @Query("club_id") String clubId
    );

    @GET("?m=Api&c=Club&a=get_scale_manage_info")
    Observable<ResponseWrapper<ClubHomePageData>> getClubManageInfo(
            @Query("club_id") String clubId
    );

    @GET("?m=Api&c=Club&a=get_member_info")
    Observable<ResponseWrapper<ComicClubMember>> getClubMemberInfo(
            @Query("member_id") String memberId
    );

    @POST("?m=Api&c=ClubShop&a=get_club_shop_main_page")
    Observable<ResponseWrapper<ClubShopMainPage>> getClubShopMainPage();

    /**
     * getClubTask and getClubTaskAward both return ComicClubTask, so claiming an award yields the
     * same model as listing the tasks.
     */
    @GET("?m=Api&c=Club&a=club_task_list")
    Observable<ResponseWrapper<ComicClubTask>> getClubTask(

    );

    @FormUrlEncoded
    @POST("?m=Api&c=Club&a=gain_club_task_award")
    Observable<ResponseWrapper<ComicClubTask>> getClubTaskAward(
            @Field("task_type") String taskType
    );

    /**
     * award_level is an int and is always sent. The result comes in an AutoResponseWrapper rather
     * than the ResponseWrapper used by the neighbouring task calls.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Club&a=gain_club_task_lottery")
    Observable<AutoResponseWrapper<BoxGain>> getClubTaskLottery(
            @Field("award_level") int awardLevel
    );

    @GET("?m=Api&c=Club&a=club_active_contribute_rank")
    Observable<ResponseWrapper<ComicClubContribution>> getHistoryClubActiveContributeRank(

    );

    /**
     * getHomeClubPage, getClubManageInfo and otherClubInfo all parse into ClubHomePageData. This
     * one is keyed by version alone, while the other two are keyed by club_id.
     */
    @GET("?m=Api&c=Club&a=club_home_page")
    Observable<ResponseWrapper<ClubHomePageData>> getHomeClubPage(
            @Query("version") String version
    );

    /**
     * Unlike the page-numbered lists in this interface, this one is paged with a last_id String
     * and a pagesize. A null last_id is left out of the query, while type and pageSize are ints
     * and always sent.
     */
    @GET("?m=Api&c=Club&a=get_recruit_list")
    Observable<ResponseWrapper<List<ClubRecruitInfo>>> getRecruitList(
            @Query("type") int type,
            @Query("last_id") String lastId,
            @Query("pagesize") int pageSize
    );

    @GET("?m=Api&c=Club&a=today_club_active_contribute_rank")
    Observable<ResponseWrapper<ComicClubContribution>> getTodayClubActiveContributeRank(

    );

    @GET("?m=Api&c=Club&a=get_user_identity")
    Observable<ResponseWrapper<UserIdentity>> getUserIdentity(

    );

    @FormUrlEncoded
    @POST("?m=Api&c=Club&a=quick_join_club")
    Observable<ResponseWrapper<ComicClubPermissionItem>> joninClub(
            @Field("club_id") String clubId
    );

    @GET("?m=Api&c=Club&a=get_user_join_list")
    Observable<AutoResponseWrapper<List<RecruitMessage>>> listRecruitMessage(
            @Query("page") int page,
            @Query("pagesize") int pageSize
    );

    @GET("?m=Api&c=Club&a=comic_club_page")
    Observable<ResponseWrapper<ClubHomePageData>> otherClubInfo(
            @Query("club_id") String clubId
    );

    @GET("?m=Api&c=Club&a=purchased_club_style_list")
    Observable<AutoResponseWrapper<List<ComicClubUpgrade>>> purchasedClubStyleList(

    );

    @GET("?m=Api&c=club&a=reject_join")
    Observable<ResponseWrapper<CheckResult>> refuseJoin(
            @Query("id") String id
    );

    /**
     * Removes a member by member_id sent in the query string. changeMemberType, by contrast, posts
     * member_id in a form body together with an int type.
     */
    @GET("?m=Api&c=Club&a=remove_member")
    Observable<ResponseWrapper<JsonElement>> removeClubMember(
            @Query("member_id") String memberId
    );

    /**
     * followClub and unfollowClub declare their payload only as Object, so callers get no typed
     * model back.
     */
    @GET("?m=Api&c=Club&a=unfollow_club")
    Observable<ResponseWrapper<Object>> unfollowClub(
            @Query("club_id") String clubId
    );

}
