/*
 * Declares the Retrofit endpoints for user accounts: activity feed items, profile editing and
 * lookup, following, phone checks, recommendations, nickname and tag settings, VIP reward popups
 * and the balance switch. Each method builds one request from its relative URL and annotated
 * arguments, and returns an RxJava Observable that emits the decoded envelope; with the usual
 * RxJava call adapter, nothing is sent until that Observable is subscribed. @Query values go into
 * the URL, and @FormUrlEncoded methods put their @Field values in a POST body. Retrofit drops
 * either kind when the value is null, so a null String argument to edit leaves that field out of
 * the form entirely. Typed models come back inside ResponseWrapper or AutoResponseWrapper, while
 * JsonElement results are left for the caller to parse.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.setting.recommend.RecommendObj;
import com.evneren.gugu.data.model.setting.recommend.RecommendWorks;
import com.evneren.gugu.data.model.user.RecommendNpcEnvelope;
import com.evneren.gugu.data.model.user.UserInfo;
import com.evneren.gugu.data.model.user.module.NewUserGetMyList;
import com.evneren.gugu.data.model.vip.BuyVipReward;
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
 * Each method maps to one server action, chosen by the m, c and a query parameters. Most use the
 * User controller, but listRecommendWorks targets Creation, getBuyVipReward targets
 * NewyearActivity and getVipPrice targets UserExtend. listTrends pages by cursor, passing last_id
 * plus pagesize rather than a page number.
 */
public interface UserApi {
    //log_id = 删除动态时传入动态的id
    @GET("?m=Api&c=User&a=delete_user_action_info")
    Observable<ResponseWrapper<JsonElement>> deleteTrend(@Query("log_id") String logId);

    //user_id  pagesize last_id 获取动态列表
    @GET("?m=Api&c=User&a=get_new_user_action_list")
    Observable<ResponseWrapper<JsonElement>> listTrends(@Query("user_id") String userId,
                                                        @Query("last_id") String lastId,
                                                        @Query("pagesize") int pageSize);

    /**
     * Sends no parameters of its own; unlike getUserInfo it carries no user_id, and its result is
     * decoded into NewUserGetMyList rather than left as raw JSON.
     */
    @GET("?m=Api&c=User&a=get_my_list")
    Observable<ResponseWrapper<NewUserGetMyList>> listMyModule();

    //以下为编辑用户信息的接口
    @FormUrlEncoded
    @POST("?m=Api&c=User&a=user_edit")
    Observable<ResponseWrapper<JsonElement>> edit(@Field("password") String password,
                                                  @Field("intro") String intro,
                                                  @Field("nickname") String nickname,
                                                  @Field("comment_notify") String commentNotify,
                                                  @Field("favorite_notify") String favoriteNotify,
                                                  @Field("notify_sound_enabled") String notifySoundEnabled,
                                                  @Field("notify_sound") String notifySound,
                                                  @Field("sfx") String sfx,
                                                  @Field("vibration") String vibration,
                                                  @Field("allow_favorite") String allowFavorite,
                                                  @Field("hide_all_comics") String hideAllComics,
                                                  @Field("sex") String sex,
                                                  @Field("location") String location,
                                                  @Field("avatar") String avatar,
                                                  @Field("year_id") String yearId,
                                                  @Field("month_id") String monthId,
                                                  @Field("date_id") String dateId,
                                                  @Field("version") String version);

    //user_id = 需要获取信息的用户id
    @GET("?m=Api&c=User&a=user_info")
    Observable<ResponseWrapper<UserInfo>> getUserInfo(@Query("user_id") String userId);

    /**
     * follow and cancelFollow post the same two form fields and differ only in the action name, so
     * both take identical arguments. version is an int here and is therefore always sent, whereas
     * edit passes version as a String that may be omitted when null.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=User&a=follow")
    Observable<ResponseWrapper<JsonElement>> follow(@Field("following_id") String userId, @Field("version") int version);

    /**
     * following_id carries the user being unfollowed, which is the same value follow sends for
     * that user.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=User&a=follow_remove")
    Observable<ResponseWrapper<JsonElement>> cancelFollow(@Field("following_id") String userId, @Field("version") int version);

    /*
    * 以下为用户关注频道与检测手机号码的接口
    * */

    // 检测手机号
    @GET("?m=Api&c=User&a=check_phone")
    Observable<ResponseWrapper<JsonElement>> checkPhone(@Query("phone_num") String phoneNum);

    // 发送验证码
    @GET("?m=Api&c=User&a=get_verified")
    Observable<ResponseWrapper<JsonElement>> sendVerifiedCode(@Query("phone_num") String phoneNum);

    // 获取推荐对象，包括用户与频道
    @GET("?m=Api&c=User&a=get_recommend_user_list")
    Observable<AutoResponseWrapper<List<RecommendObj>>> listRecommendUserAndChannel(@Query("tag_names") String tagNames);

    // 关注所有推荐用户与频道
    @FormUrlEncoded
    @POST("?m=Api&c=User&a=user_follow_objs")
    Observable<ResponseWrapper<JsonElement>> followRecommendUserAndChannel(@Field("ids") String ids);

    // 编辑资料获取随机昵称
    @GET("?m=Api&c=User&a=random_nickname")
    Observable<AutoResponseWrapper<String>> getRandomNickname();

    // 获取推荐用户列表
    @GET("?m=Api&c=User&a=get_interest_user_list")
    Observable<ResponseWrapper<JsonElement>> getRecommendUserList();


    // 保存用户标签码
    @FormUrlEncoded
    @POST("?m=Api&c=User&a=save_user_tag")
    Observable<AutoResponseWrapper<Integer>> settingUserTag(@Field("tag_names") String tagNames);

    // 编辑关注的封面
    @GET("?m=Api&c=User&a=set_user_action_img")
    Observable<ResponseWrapper<JsonElement>> updateConcernBackgroundImage(@Query("img_url") String imgUrl);

    //获取用户推荐作品列表
    @GET("?m=Api&c=Creation&a=get_recommend_list")
    Observable<AutoResponseWrapper<List<RecommendWorks>>> listRecommendWorks();

    /*
    * 以下为VIP购买结果弹窗的接口
    * */

    // VIP购买结果弹窗
    @GET("?m=Api&c=NewyearActivity&a=app_open_year_vip_alert")
    Observable<ResponseWrapper<BuyVipReward>> getBuyVipReward(@Query("vip_tag") String vipTag);

    // 获取余额开关状态
    @GET("?m=Api&c=User&a=get_gold_gem_switch")
    Observable<ResponseWrapper<JsonElement>> getGoldGemSwitch();

    // 设置余额开关状态
    @GET("?m=Api&c=User&a=set_gold_gem_switch")
    Observable<AutoResponseWrapper<Integer>> setGoldGemSwitch(@Query("set_flag") int flag);

    // 获取VIP价格信息
    @GET("?m=Api&c=UserExtend&a=get_vip_price")
    Observable<ResponseWrapper<JsonElement>> getVipPrice();

    // 按类型获取推荐用户
    @GET("?m=Api&c=User&a=get_fix_rec_user_list")
    Observable<ResponseWrapper<RecommendNpcEnvelope>> getRecommendUserByType(@Query("type") int type);
}
