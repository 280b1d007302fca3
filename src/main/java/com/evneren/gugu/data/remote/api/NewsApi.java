/*
 * Declares two form-encoded POST endpoints on the App controller that act on one news item
 * identified by news_id: toggling a like and fetching its details.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface NewsApi {
    // ===============================
    //
    //  资讯
    //
    // ===============================
    // 喜欢或取消喜欢资讯
    @FormUrlEncoded
    @POST("?m=Api&c=App&a=like_news")
    Observable<ResponseWrapper<JsonElement>> likeNews(@Field("news_id") String id);

    /**
     * Fetches the news details with a POST rather than a GET, and the response data is
     * deserialized into Comics.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=App&a=getNewsInfo")
    Observable<ResponseWrapper<Comics>> getNewsInfo(@Field("news_id") String newsId);


}
