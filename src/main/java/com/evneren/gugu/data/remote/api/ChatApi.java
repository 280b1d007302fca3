/*
 * A single GET for chat group info. group_id and chat_type are both strings, and a null value
 * drops out of the query.
 */
package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.chat.ChatGroupInfo;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ChatApi {

    @GET("?m=Api&c=Chat&a=get_group_info")
    Observable<ResponseWrapper<ChatGroupInfo>> getGroupInfo(
            @Query("group_id") String groupId,
            @Query("chat_type") String chatType
    );
}
