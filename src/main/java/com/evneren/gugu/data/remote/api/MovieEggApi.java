/*
 * Declares the Retrofit endpoints for card pools: listing pools and pool details, card info and a
 * user's collected cards, buying single cards or card packages, drawing from a pool, reclaiming
 * cards, level info and level prizes, and experience and per-pool rankings. Reads use GET with
 * @Query values, while purchases, draws and prize claims are form-encoded POSTs.
 * getBackUserMemoryCard is a GET that takes no arguments. Every call returns an RxJava Observable
 * that issues the request when subscribed.
 */
package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.movie_egg.Card;
import com.evneren.gugu.data.model.movie_egg.CardPoolDetail;
import com.evneren.gugu.data.model.movie_egg.CardPoolDrawInfo;
import com.evneren.gugu.data.model.movie_egg.CardPoolListInfo;
import com.evneren.gugu.data.model.movie_egg.CardPoolMyInfo;
import com.evneren.gugu.data.model.movie_egg.LevelInfo;
import com.evneren.gugu.data.model.movie_egg.RankList;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Purchase and draw methods pass prices as plain ints in the form body. buyCardPackage sends
 * price_type, price and package_id, and drawCard sends pool_id, pool_type, draw_type, price_type,
 * price and is_vip_free. The int fields can never be null, so they are always present, while a
 * null String id would be dropped by Retrofit. Rankings page with page and pagesize, and
 * getCardRankList narrows the ranking to one pool_id. Responses typed Object carry no typed
 * payload for the caller.
 */
public interface MovieEggApi {
    /**
     * 获取卡池列表
     */
    @GET("?m=Api&c=CardPool&a=get_card_pool_list")
    Observable<ResponseWrapper<CardPoolListInfo>> getCaredPoolList();

    /**
     * 获取卡池详情
     */
    @GET("?m=Api&c=CardPool&a=get_user_single_card_pool_detail")
    Observable<ResponseWrapper<CardPoolDetail>> getCardPollDetail(@Query("card_pool_id") String poolId);

    /**
     * 获取卡牌详情
     */
    @GET("?m=Api&c=CardPool&a=get_card_info")
    Observable<AutoResponseWrapper<Card>> getCardInfo(@Query("card_id") String cardId);

    /**
     * 获取用户所有卡牌
     */
    @GET("?m=Api&c=CardPool&a=get_user_all_card")
    Observable<AutoResponseWrapper<List<CardPoolMyInfo>>> getUserAllCard();

    /**
     * 回收卡池
     */
    @GET("?m=Api&c=CardPool&a=get_back_user_memory_card")
    Observable<ResponseWrapper<Object>> getBackUserMemoryCard();

    /**
     * 卡牌购买
     */
    @FormUrlEncoded
    @POST("?m=Api&c=CardPoolDraw&a=post_user_buy_card")
    Observable<AutoResponseWrapper<Card>> buyCard(@Field("card_id") String cardId);

    /**
     * 卡包购买
     */
    @FormUrlEncoded
    @POST("?m=Api&c=CardPoolDraw&a=post_user_buy_card_package")
    Observable<AutoResponseWrapper<Object>> buyCardPackage(@Field("price_type") int priceType, @Field("price") int price, @Field("package_id") String packageId);

    /**
     * 卡池抽取
     */
    @FormUrlEncoded
    @POST("?m=Api&c=CardPoolDraw&a=post_user_card_pool_draw")
    Observable<ResponseWrapper<CardPoolDrawInfo>> drawCard(@Field("pool_id") String poolId, @Field("pool_type") int poolType, @Field("draw_type") int drawType, @Field("price_type") int priceType, @Field("price") int price, @Field("is_vip_free") int isVipFree);

    /**
     * 获取当前等级信息
     */
    @GET("?m=Api&c=CardPoolDraw&a=get_user_card_level_info")
    Observable<ResponseWrapper<LevelInfo>> getUserCardLevelInfo();

    /**
     * 领取等级奖励
     */
    @FormUrlEncoded
    @POST("?m=Api&c=CardPoolDraw&a=get_user_level_prize")
    Observable<ResponseWrapper<Object>> getLevelPrize(@Field("prize_type") int prizeType);

    /**
     * 获取等级排行
     */
    @GET("?m=Api&c=CardPoolDraw&a=get_card_exp_ranking")
    Observable<ResponseWrapper<RankList>> getLevelRankList(@Query("page") int page, @Query("pagesize") int pagesize);

    /**
     * 获取卡池排行
     */
    @GET("?m=Api&c=CardPoolDraw&a=get_card_pool_ranking")
    Observable<ResponseWrapper<RankList>> getCardRankList(@Query("pool_id") String pool_id, @Query("page") int page, @Query("pagesize") int pagesize);
}
