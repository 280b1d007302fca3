/*
 * Retrofit calls for the home feed: the content list, banners, several recommendation lists and
 * the reduce-recommendation flow. Most list calls return a raw Gson JsonObject whose layout is
 * left to the caller. All of them return RxJava Observables that send nothing until subscribed.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.data.model.home.recommend.FeaturedHeader;
import com.evneren.gugu.data.model.home.recommend.ReduceRecommendWorkReason;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RecommendApi {
    @GET("?m=Api&c=HomePage&a=get_home_content_list")
    Observable<ResponseWrapper<JsonObject>> listFeatures();


    @GET("?m=Api&c=HomePage&a=get_home_banner_list")
    Observable<ResponseWrapper<FeaturedHeader>> getBanners();

    @GET("?m=Api&c=HomePage&a=get_recommend_group_list")
    Observable<ResponseWrapper<JsonObject>> listRecommendSerial(@Query("type") int type, @Query("pagesize") int pagesize);

    @GET("?m=Api&c=HomePage&a=get_recommend_like_content_list")
    Observable<ResponseWrapper<JsonObject>> listRecommendContentByLike(@Query("page") int page, @Query("pagesize") int pagesize);

    /**
     * Pages by number, so page 2 with pagesize 10 sends page=2&pagesize=10 after the fixed keys.
     */
    @GET("?m=Api&c=HomePage&a=homepage_new_list")
    Observable<ResponseWrapper<JsonObject>> listRecommendContent(@Query("page") int page, @Query("pagesize") int pagesize);

    @GET("?m=Api&c=HomePage&a=get_channel_recommend_list")
    Observable<ResponseWrapper<JsonObject>> listRecommendChannel(@Query("pagesize") int pagesize);

    /**
     * Takes the same box_id and box_type pair as listReduceRecommendWorkReason below, plus a
     * reason tag and the work list, each sent as one string form field. A null value drops its key
     * from the body.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=HomePage&a=reduce_recommend_work")
    Observable<ResponseWrapper<JsonElement>> putReduceRecommendWork(@Field("box_id") String boxId,
            @Field("box_type") String boxType, @Field("reason_tag") String reasonTag, @Field("work_list") String workList);

    @GET("?m=Api&c=HomePage&a=get_reduce_recommend_work_reason")
    Observable<AutoResponseWrapper<List<ReduceRecommendWorkReason>>> listReduceRecommendWorkReason(@Query("box_id") String boxId, @Query("box_type") String boxType);

}
