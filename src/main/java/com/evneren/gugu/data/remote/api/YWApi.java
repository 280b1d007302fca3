/*
 * Declares the Retrofit calls the chat layer makes against the Chat controller: login parameters
 * for the IM service, the system conversation list, and profile data for IM ids. The lookup calls
 * are form POSTs that each take a single String of ids and return lists of UserRef, GroupRef or
 * ContactRef inside AutoResponseWrapper.
 */
package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.component.im.chuman.domain.ContactRef;
import com.evneren.gugu.data.component.im.chuman.domain.GroupRef;
import com.evneren.gugu.data.component.im.chuman.domain.SysConversationWrap;
import com.evneren.gugu.data.component.im.chuman.domain.UserRef;
import com.evneren.gugu.data.component.im.yw.YWAuthInfo;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * getIMGroup and getIMGroupWithType hit different actions and name their field differently, im_ids
 * versus type_group_ids, yet both decode into the same GroupRef list. Each ids string is sent
 * unchanged, so any joining of several ids must happen in the caller.
 */
public interface YWApi {
    //获取im的登录的相关参数
    @GET("?m=Api&c=Chat&a=get_chat_login_info")
    Observable<ResponseWrapper<YWAuthInfo>> getYMAccountInfo(@Query("user_id") String userId);

    //获取系统会话列表
    @GET("?m=Api&c=Chat&a=get_sys_chat_list")
    Observable<ResponseWrapper<SysConversationWrap>> getSysConversation();

    //获取im的用户信息
    @FormUrlEncoded
    @POST("?m=Api&c=Chat&a=get_friend_chat_list")
    Observable<AutoResponseWrapper<List<UserRef>>> getIMUser(@Field("im_ids") String ids);

    //获取im的群组信息 无type
    @FormUrlEncoded
    @POST("?m=Api&c=Chat&a=get_group_chat_list")
    Observable<AutoResponseWrapper<List<GroupRef>>> getIMGroup(@Field("im_ids") String ids);

    //获取im的群组信息 有type
    @FormUrlEncoded
    @POST("?m=Api&c=Chat&a=get_group_chat_list_by_type")
    Observable<AutoResponseWrapper<List<GroupRef>>> getIMGroupWithType(@Field("type_group_ids") String ids);


    //im的联系人信息 同时包含了群组和用户信息
    @FormUrlEncoded
    @POST("?m=Api&c=Chat&a=get_chat_list")
    Observable<AutoResponseWrapper<List<ContactRef>>> getContact(@Field("im_ids") String ids);

}
