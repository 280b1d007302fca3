/*
 * Declares one Retrofit GET for the first coupon info from the shop controller, returned as an
 * unparsed JsonElement inside ResponseWrapper.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface ShopApi {
    @GET("?m=Api&c=ChumanShop&a=get_first_cs_coupon_info")
    Observable<ResponseWrapper<JsonElement>> getFirstCsCouponInfo();
}
