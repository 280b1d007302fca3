/*
 * Requests one friend's profile from the Chat API. It sends the user id as the friend_id URL
 * parameter with method code 0 and hands the parsed ChatFriendInfoVal to the caller's callback.
 */
package com.evneren.gugu.modules.im.friend.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.modules.im.friend.domain.ChatFriendInfoVal;

public class ChatGetFriendInfoApi {
    private final static String API_M = "Api";
    private final static String API_C = "Chat";

    /**
     * Built once when the class loads from the module, controller and action names, then shared by
     * every call.
     */
    public final static String GET_FRIEND_INFO = Request.constructApi(API_M, API_C, "get_friend_info");

    public void getFriendInfo(String userId, SingleTypeCallback<ChatFriendInfoVal> callback) {
        Request.build(GET_FRIEND_INFO)
                .setMethod(0)
                .addUrlParams("friend_id", userId)
                .setRequestCallback(callback)
                .sendRequest();
    }
}
