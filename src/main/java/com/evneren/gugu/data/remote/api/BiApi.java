package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.lib.data.response.ResponseWrapper;

import java.util.Map;

import io.reactivex.Observable;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Retrofit service for BI event batches. The query values come URL-encoded from BiManager; the
 * body holds the events as one JSON array under "body".
 */
public interface BiApi {
    @FormUrlEncoded
    @POST("?m=Api&c=Bi&a=report")
    Observable<ResponseWrapper<JsonElement>> report(@QueryMap(encoded = true) Map<String, String> params,
                                                    @FieldMap Map<String, String> body);
}
