/*
 * Declares one GET that pages a receiver's gift list by a last_id cursor and pagesize; the Java
 * parameter userId is sent as receiver_id.
 */
package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.gift.GiftList;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GiftApi {

    @GET("?m=Api&c=UserExtend&a=get_gift_list")
    Observable<ResponseWrapper<GiftList>> getGiftList(@Query("last_id") String lastId,
                                                      @Query("pagesize") int pageSize,
                                                      @Query("receiver_id") String userId);
}
