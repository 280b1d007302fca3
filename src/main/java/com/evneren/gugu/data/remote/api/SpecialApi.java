/*
 * Declares one Retrofit GET that loads a home-page special into SpecialInfo, sending its id as the
 * special_id query parameter.
 */
package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.home.section.SpecialInfo;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SpecialApi {
    @GET("?m=Api&c=HomePage&a=get_new_special_info")
    Observable<ResponseWrapper<SpecialInfo>> getSpecialInfo(@Query("special_id") String id);
}
