/*
 * Retrofit endpoints behind the contact home page: friend lists, chat unread counts, a task call
 * and the user's notification and privacy switches. Reads use GET with query parameters; only the
 * switch update posts form fields. Each returns an Observable of ResponseWrapper, typed as Object
 * where the body is not modeled.
 */
package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.chat.ChatUnreadNum;
import com.evneren.gugu.data.model.home_friend.ContactHomePageModel;
import com.evneren.gugu.data.model.home_friend.GetUserSwitchModel;
import com.evneren.gugu.data.model.home_friend.HomeFriendListModel;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ContactHomePageApi {
    /**
     * page and pagesize go out as query parameters; the cooperation list below takes none.
     */
    @GET("?m=Api&c=Chat&a=get_friend_list")
    Observable<ResponseWrapper<HomeFriendListModel>> GetFriendList(@Query("page") int page, @Query("pagesize") int pageSize);

    @GET("?m=Api&c=Chat&a=get_cooperation_friend_list")
    Observable<ResponseWrapper<HomeFriendListModel>> GetCooperationFriendList();

    /**
     * All six switch fields are sent on every call, so changing one still means supplying the
     * other five, for example from GetUserSwitchRequest.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=User&a=set_user_switch")
    Observable<ResponseWrapper<Object>> SetUserSwitchRequest(
            @Field("allow_chat_noti") int allow_chat_noti,
            @Field("allow_getui") int allow_getui,
            @Field("allow_invite") int allow_invite,
            @Field("allow_group_greet") int allow_group_greet,
            @Field("allow_user_greet") int allow_user_greet,
            @Field("allow_friend_phone") int allow_friend_phone
    );

    @GET("?m=Api&c=User&a=get_user_switch")
    Observable<ResponseWrapper<GetUserSwitchModel>> GetUserSwitchRequest();

    /**
     * The body is untyped Object, so callers only inspect the wrapper.
     */
    @GET("?m=Api&c=Task&a=game_house")
    Observable<ResponseWrapper<Object>> TaskGameHouse();

    @GET("?m=Api&c=Chat&a=get_common_chat_unread_num")
    Observable<ResponseWrapper<ChatUnreadNum>> getChatUnreadNum();

    @GET("?m=Api&c=Chat&a=get_contact_home_page")
    Observable<ResponseWrapper<ContactHomePageModel>> ContactHomePageRequest();
}
