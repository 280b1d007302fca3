/*
 * Declares the Retrofit calls for a user's wealth: the overall balance, the gem exchange page, the
 * recharge pages and the contribution fee pages, grouped under their section comments. Each
 * returns an RxJava Observable of the server envelope. Most responses decode into models from the
 * wealth package, while the two exchange calls return raw JsonElement. exchangeCoins passes
 * use_gems in the query string of a GET, whereas exchangeGems posts the same field as a form body.
 * getMyWealthInfo and getMyGems decode into the same MyWealthBean type.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.wealth.ChapterContributionFeeInfo;
import com.evneren.gugu.data.model.wealth.CoinsChargePageInfo;
import com.evneren.gugu.data.model.wealth.ContributionFeeInfo;
import com.evneren.gugu.data.model.wealth.DiamondChargePageInfo;
import com.evneren.gugu.data.model.wealth.ExchangeGemsInfo;
import com.evneren.gugu.data.model.wealth.MonthContributionFeeInfo;
import com.evneren.gugu.data.model.wealth.MyWealthBean;
import com.evneren.gugu.data.model.wealth.SeriContributionFeeInfo;
import com.evneren.gugu.data.model.wealth.SeriContributionFeeItemInfo;
import com.evneren.gugu.data.model.wealth.WealthLotteryNumInfo;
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
 * The contribution calls page in two ways. getSeriContributionFeeList and
 * getChapterContributionFeeList take page and pagesize, while getMonthContributionFeeList walks
 * forward with month_id and last_id cursors plus pagesize. group_id and jump_type together select
 * a series for the month, summary and chapter calls. A null String such as group_id or a cursor is
 * left out of the URL, but the int jump_type, page and pagesize are always sent.
 */
public interface WealthApi {
    // 获取我的财富信息
    @GET("?m=Api&c=UserExtend&a=get_my_wealth")
    Observable<ResponseWrapper<MyWealthBean>> getMyWealthInfo();

    /*
     * 以下为钻石兑换页面的接口
     * */
    // 获取我的钻石数量
    @GET("?m=Api&c=UserRes&a=get_my_gems")
    Observable<ResponseWrapper<MyWealthBean>> getMyGems();

    // 获取钻石兑换页面相关数据
    @GET("?m=Api&c=UserRes&a=exchange_gems_info")
    Observable<ResponseWrapper<ExchangeGemsInfo>> getExchangeGemsInfo();

    // 兑换金币
    @GET("?m=Api&c=UserRes&a=exchange_coins")
    Observable<ResponseWrapper<JsonElement>> exchangeCoins(@Query("use_gems") int useGems);

    // 兑换钻石
    @FormUrlEncoded
    @POST("?m=Api&c=UserRes&a=exchange_gems")
    Observable<ResponseWrapper<JsonElement>> exchangeGems(@Field("use_gems") int useGems);
    // 获取抽奖信息
    @GET("?m=Api&c=WebLottery&a=get_lottery_numbers")
    Observable<ResponseWrapper<WealthLotteryNumInfo>> getWealthLotteryNumber();
    /*
     * 以上为钻石兑换页面的接口
     * */

    /*
    * 以下为充值页面的接口
    * */
    // 获取钻石充值页面相关数据
    @GET("?m=Api&c=UserRes&a=get_charge_scales")
    Observable<ResponseWrapper<DiamondChargePageInfo>> getDiamondChargePageInfo();

    // 获取金币充值页面相关数据
    @GET("?m=Api&c=UserRes&a=get_coins_info")
    Observable<ResponseWrapper<CoinsChargePageInfo>> getCoinsChargePageInfo();
    /*
     * 以上为充值页面的接口
     * */

    /*
    * 以下为贡献值页面的接口
    * */
    // 获取月份贡献值列表
    @GET("?m=Api&c=CreationPay&a=my_group_month_list")
    Observable<AutoResponseWrapper<List<MonthContributionFeeInfo>>> getMonthContributionFeeList(@Query("group_id") String groupId, @Query("jump_type") int jumpType, @Query("month_id") String last_month_id, @Query("last_id") String last_id,@Query("pagesize") int pagesize);
    // 获取当月贡献值详情
    @GET("?m=Api&c=CreationPay&a=my_contribution_fee")
    Observable<ResponseWrapper<ContributionFeeInfo>> getMyContributionFeeInfo();
    // 获取系列贡献的汇总数据
    @GET("?m=Api&c=CreationPay&a=my_group_contribution_fee_list")
    Observable<AutoResponseWrapper<List<SeriContributionFeeItemInfo>>> getSeriContributionFeeList(@Query("page") int page, @Query("pagesize") int pagesize);
    // 获取系列贡献值详情
    @GET("?m=Api&c=CreationPay&a=my_group_summery")
    Observable<ResponseWrapper<SeriContributionFeeInfo>> getSeriContributionFeeSummery(@Query("group_id") String groupId, @Query("jump_type") int jumpType);
    // 获取单篇贡献值列表
    @GET("?m=Api&c=CreationPay&a=my_group_single_list")
    Observable<AutoResponseWrapper<List<ChapterContributionFeeInfo>>> getChapterContributionFeeList(@Query("group_id") String groupId, @Query("jump_type") int jumpType, @Query("page") int page, @Query("pagesize") int pagesize);
}
