/*
 * Declares the voice-matching and call endpoints: friend list, background, gifts, entering,
 * waiting for and cancelling a match, calling, rejecting or limiting a caller, profile lookups,
 * outfit set listings and adding a friend. Most actions are form POSTs returning
 * ResultIntEnvelope, while listings and giveGift put their values in GET query parameters. The
 * interface enforces no order between these calls, so steps such as entering a match before
 * polling it are ordered by callers.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.talk.CallerInfoEnvelope;
import com.evneren.gugu.data.model.talk.DynamicBgEnvelope;
import com.evneren.gugu.data.model.talk.MatchingInfoEnvelope;
import com.evneren.gugu.data.model.talk.ResultIntEnvelope;
import com.evneren.gugu.data.model.talk.RoomTokenEnvelope;
import com.evneren.gugu.data.model.talk.TalkFriendEnvelope;
import com.evneren.gugu.data.model.talk.TalkInfoEnvelope;
import com.evneren.gugu.data.model.talk.gift.GiftInfo;
import com.evneren.gugu.data.model.talk.gift.GiftResult;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TalkApi {
    /**
     * Pages by number; page and pagesize are ints and are always sent.
     */
    @GET("?m=Api&c=RadioMatching&a=get_friend_list")
    Observable<AutoResponseWrapper<TalkFriendEnvelope>> getTalkFriendList(@Query("page") int page,
                                                                          @Query("pagesize") int pagesize);

    @GET("?m=Api&c=RadioMatching&a=get_holiday_background_image")
    Observable<ResponseWrapper<DynamicBgEnvelope>> getTalkDynamicBg();

    /**
     * Pages by cursor: a null lastId drops last_id from the URL, and pagesize is always sent.
     */
    @GET("?m=Api&c=RadioMatching&a=get_gift_list")
    Observable<ResponseWrapper<GiftInfo>> getGiftList(@Query("last_id") String lastId,
                                                      @Query("pagesize") int pagesize);

    /**
     * All four gift values travel in the GET query string. is_anonymous is an int flag, not a
     * boolean, so callers pass a number.
     */
    @GET("?m=Api&c=RadioMatching&a=give_gift")
    Observable<ResponseWrapper<GiftResult>> giveGift(@Query("gift_id") String giftId,
                                                     @Query("gift_num") int giftNum,
                                                     @Query("receiver_id") String receiverId,
                                                     @Query("is_anonymous") int isAnonymous);

    @POST("?m=Api&c=RadioMatching&a=get_match_cancel")
    Observable<ResponseWrapper<ResultIntEnvelope>> cancelMatching();

    /**
     * sex is a primitive int and is always sent as a form field.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=RadioMatching&a=get_match_suc")
    Observable<ResponseWrapper<ResultIntEnvelope>> enterMatching(@Field("sex") int sex);

    /**
     * match_type goes as a form field. Its result, MatchingInfoEnvelope, differs from the
     * ResultIntEnvelope returned by enterMatching and cancelMatching.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=RadioMatching&a=waiting_match")
    Observable<ResponseWrapper<MatchingInfoEnvelope>> getMatchingInfo(@Field("match_type") int matchType);

    @FormUrlEncoded
    @POST("?m=Api&c=RadioMatching&a=match_call_friend")
    Observable<ResponseWrapper<RoomTokenEnvelope>> getRoomToken(@Field("receiver_id") String receiverId);

    /**
     * rejectCall and rejectCallForOneHour take the same receiver_id field and differ only in the
     * server action they call.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=RadioMatching&a=match_cancel_friend")
    Observable<ResponseWrapper<ResultIntEnvelope>> rejectCall(@Field("receiver_id") String receiverId);

    @FormUrlEncoded
    @POST("?m=Api&c=RadioMatching&a=match_in_call")
    Observable<ResponseWrapper<ResultIntEnvelope>> reportMatchingResult(@Field("receiver_id") String receiverId,
                                                                        @Field("type") int type);

    @FormUrlEncoded
    @POST("?m=Api&c=RadioMatching&a=match_limit_friend")
    Observable<ResponseWrapper<ResultIntEnvelope>> rejectCallForOneHour(@Field("receiver_id") String receiverId);

    @FormUrlEncoded
    @POST("?m=Api&c=RadioMatching&a=get_user_spdiy_info")
    Observable<ResponseWrapper<CallerInfoEnvelope>> getCallInfo(@Field("user_id") String userId);

    @FormUrlEncoded
    @POST("?m=Api&c=RadioMatching&a=get_call_character_info")
    Observable<ResponseWrapper<TalkInfoEnvelope>> getTalkPageInfo(@Field("user_id") String userId);

    /**
     * The encryptStr argument is sent unchanged as the extra form field; the only encoding applied
     * is form URL encoding.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=RadioMatching&a=match_call_room")
    Observable<ResponseWrapper<ResultIntEnvelope>> requestCallOther(@Field("receiver_id") String receiverId,
                                                                    @Field("extra") String encryptStr);

    /**
     * getMySetList and getMySetItem both return a raw JsonElement, so callers parse the result.
     * page, pagesize and sex are always sent, and the String id only when it is not null.
     */
    @GET("?m=Api&c=Spdiy&a=get_my_set_list")
    Observable<ResponseWrapper<JsonElement>> getMySetList(@Query("category_id") String categoryId,
                                                          @Query("page") int page,
                                                          @Query("pagesize") int pagesize,
                                                          @Query("sex") int sex);

    @GET("?m=Api&c=Spdiy&a=get_my_set_package_list_character")
    Observable<ResponseWrapper<JsonElement>> getMySetItem(@Query("set_id") String setId,
                                                          @Query("page") int page,
                                                          @Query("pagesize") int pagesize,
                                                          @Query("sex") int sex);

    /**
     * The friendId argument is sent under the user_id field name.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Chat&a=add_friend")
    Observable<ResponseWrapper<ResultIntEnvelope>> addFriend(@Field("user_id") String friendId);
}
