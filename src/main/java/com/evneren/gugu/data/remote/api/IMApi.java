/*
 * Declares Chat and RadioMatching endpoints for system conversations, group member ids, friend
 * greetings and couple matching. getGreetMessages, sendGreetMessage and getGreetInfo all send
 * greet_type. startCPMatch and getGreetInfo both decode their reply into MatchResult.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.component.im.chuman.domain.SysConversationWrap;
import com.evneren.gugu.data.model.im.greet.MatchResult;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IMApi {

    /**
     * 首页获取系统会话
     */
    @GET("?m=Api&c=Chat&a=get_common_chat_list")
    Observable<ResponseWrapper<SysConversationWrap>> getSysConversation();

    /**
     * Returns member ids as plain strings; the int objectType is sent under the query key type.
     */
    @GET("?m=Api&c=Chat&a=get_all_group_member")
    Observable<AutoResponseWrapper<List<String>>> getAllGroupMemberIDs(@Query("group_id") String groupId, @Query("type") int objectType);

    @FormUrlEncoded
    @POST("?m=Api&c=Chat&a=accept_friend")
    Observable<ResponseWrapper<JsonElement>> acceptAsFriend(@Field("greet_id") String greetId);

    /**
     * Reads greetings through GET query keys, while sendGreetMessage posts the same receiver_id
     * and greet_type as form fields along with the message.
     */
    @GET("?m=Api&c=Chat&a=get_greet_messages")
    Observable<ResponseWrapper<JsonElement>> getGreetMessages(@Query("receiver_id") String userId, @Query("greet_type") int greetType);

    @FormUrlEncoded
    @POST("?m=Api&c=Chat&a=send_friend_greet")
    Observable<ResponseWrapper<JsonElement>> sendGreetMessage(@Field("receiver_id") String userId,
                                                              @Field("message") String message,
                                                              @Field("greet_type") int greetType);

    /**
     * Posts sex as an int field; the reply decodes into the same MatchResult type as getGreetInfo.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=RadioMatching&a=start_couple")
    Observable<ResponseWrapper<MatchResult>> startCPMatch(@Field("sex")int sex);

    @FormUrlEncoded
    @POST("?m=Api&c=Chat&a=to_friend_greet")
    Observable<ResponseWrapper<MatchResult>> getGreetInfo(@Field("user_id")String userId, @Field("greet_type")int greetType);
}
