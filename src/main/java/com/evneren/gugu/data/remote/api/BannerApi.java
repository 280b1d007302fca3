package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface BannerApi {
    /**
     * The data object holds the banners under "list".
     */
    @GET("?m=Api&c=Academy&a=get_banner_list")
    Observable<ResponseWrapper<JsonElement>> getSchoolBanners();
}
