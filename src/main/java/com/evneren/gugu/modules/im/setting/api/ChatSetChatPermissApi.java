/*
 * Sends three chat permission values to the server as named body parameters in one request and
 * reports the outcome through a StatusLoadingCallback.
 */
package com.evneren.gugu.modules.im.setting.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;

public class ChatSetChatPermissApi {
    private static final String API_M = "Api";
    private static final String API_C = "Chat";
    private static final String SET_CHAT_PERMISS = Request.constructApi(API_M, API_C, "set_chat_permiss");

    /**
     * 聊天相关权限设置
     * @param allow_user_greet  是否允许用户打招呼
     * @param allow_group_greet 是否允许群打招呼
     * @param allow_chat_noti   是否接收聊天提醒
     */
    public void setChatPermiss(String allow_user_greet, String allow_group_greet, String allow_chat_noti, StatusLoadingCallback callback) {
        // Each value goes out as given under its own key, and because the parameters are strings,
        // the caller picks their encoding; setMethod(1) differs from the 0 used by the read
        // requests.
        Request.build(SET_CHAT_PERMISS)
                .setMethod(1)
                .addBodyParams("allow_user_greet", allow_user_greet)
                .addBodyParams("allow_group_greet", allow_group_greet)
                .addBodyParams("allow_chat_noti", allow_chat_noti)
                .setRequestCallback(callback)
                .sendRequest();
    }
}
