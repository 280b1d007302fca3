/*
 * Posts three friend-related actions to the Chat API, each to its own endpoint built once when the
 * class loads. Every method builds a request with method code 1, puts its arguments in the body
 * and reports the result through a StatusLoadingCallback.
 */
package com.evneren.gugu.modules.im.friend.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;

public class ChatSetFriendActionApi {
    private final static String API_M = "Api";
    private final static String API_C = "Chat";

    public final static String REMOVE_FROM_BLACK = Request.constructApi(API_M, API_C, "remove_from_black");
    /**
     * Unlike the other two paths this one is private, so only setChatPermiss can reach it.
     */
    private final static String SET_FRIEND_PERMISS = Request.constructApi(API_M, API_C, "set_friend_permiss");
    public final static String DEL_FRIEND = Request.constructApi(API_M, API_C, "del_friend");

    public void removeFromBlack(String userId, StatusLoadingCallback callback) {
        Request.build(REMOVE_FROM_BLACK)
                .setMethod(1)
                .addBodyParams("user_id", userId)
                .setRequestCallback(callback)
                .sendRequest();
    }

    /**
     * no_remind is sent exactly as given. ChatFriendInfoVal reads the same flag as 1 or 0. This
     * endpoint names the friend friend_id, while the other two send user_id.
     */
    public void setChatPermiss(String userId, String no_remind, StatusLoadingCallback callback) {
        Request.build(SET_FRIEND_PERMISS)
                .setMethod(1)
                .addBodyParams("friend_id", userId)
                .addBodyParams("no_remind", no_remind)
                .setRequestCallback(callback)
                .sendRequest();
    }

    public void delFriend(String userId, StatusLoadingCallback callback) {
        Request.build(DEL_FRIEND)
                .setMethod(1)
                .addBodyParams("user_id", userId)
                .setRequestCallback(callback)
                .sendRequest();
    }
}
