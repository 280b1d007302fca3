/*
 * Declares the Retrofit calls behind a user's home page: tab info, several paged lists for a given
 * user_id, and the privacy settings the page reads and changes. Every call yields its payload as a
 * raw JsonElement inside ResponseWrapper, which callers parse themselves.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserHomeApi {

    @GET("?m=Api&c=UserHomePage&a=get_user_home_tab_info")
    Observable<ResponseWrapper<JsonElement>> getHomeTabInfo(@Query("user_id") String userId);

    /**
     * This and the next four list calls share one shape, user_id plus page and pagesize. The two
     * ints are always sent, while a null user_id is left out of the URL.
     */
    @GET("?m=Api&c=UserHomePage&a=get_user_joined_list")
    Observable<ResponseWrapper<JsonElement>> listJoined(@Query("user_id") String userId, @Query("page") int page, @Query("pagesize") int pagesize);

    @GET("?m=Api&c=UserHomePage&a=get_user_identity_goods_list")
    Observable<ResponseWrapper<JsonElement>> listSpdiy(@Query("user_id") String userId, @Query("page") int page, @Query("pagesize") int pagesize);

    @GET("?m=Api&c=UserHomePage&a=get_follow_list")
    Observable<ResponseWrapper<JsonElement>> listFollowUser(@Query("user_id") String userId, @Query("page") int page, @Query("pagesize") int pagesize);

    @GET("?m=Api&c=UserHomePage&a=get_fan_list")
    Observable<ResponseWrapper<JsonElement>> listFansUser(@Query("user_id") String userId, @Query("page") int page, @Query("pagesize") int pagesize);

    @GET("?m=Api&c=UserHomePage&a=get_like_book_info")
    Observable<ResponseWrapper<JsonElement>> listLikeWorks(@Query("user_id") String userId, @Query("page") int page, @Query("pagesize") int pagesize);


    @GET("?m=Api&c=UserHomePage&a=get_privacy_setting_list")
    Observable<ResponseWrapper<JsonElement>> listPrivacySetting();

    /**
     * Changes one setting per form POST: type picks the setting and is_close holds its new value.
     * Both are ints, so both are always present in the body.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=UserHomePage&a=modify_privacy_setting_info")
    Observable<ResponseWrapper<JsonElement>> modifyPrivacySetting(@Field("type") int type, @Field("is_close") int isClose);

}
