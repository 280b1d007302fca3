/*
 * Declares Chat endpoints that fetch contact, IM group and friend details from id strings. Every
 * call is a form POST that returns the payload as raw JsonElement, leaving parsing to the caller.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GBApi {

    /**
     * 获取一级聊天列表信息uids
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Chat&a=brand_new_get_chat_list")
    Observable<ResponseWrapper<JsonElement>> getContact(@Field("friend_im_ids") String uids, @Field("group_im_ids") String gids);

    /**
     * 获取一级聊天透传信息
     */
    @FormUrlEncoded
    @POST(value = "?m=Api&c=Chat&a=brand_new_get_group_chat_list")
    Observable<ResponseWrapper<JsonElement>> getIMGroup(@Field("im_ids") String ids);

    /**
     * Posts one string under type_group_ids to the by_type variant of the group list action,
     * whereas getIMGroup posts under im_ids.
     */
    @FormUrlEncoded
    @POST(value = "?m=Api&c=Chat&a=brand_new_get_group_chat_list_by_type")
    Observable<ResponseWrapper<JsonElement>> getIMGroupWithType(@Field("type_group_ids") String typeGroupIds);

    /**
     * 获取一级聊天透传信息
     */
    @FormUrlEncoded
    @POST(value = "?m=Api&c=Chat&a=brand_new_get_friend_chat_list")
    Observable<ResponseWrapper<JsonElement>> getIMUser(@Field("user_ids") String ids);
}
