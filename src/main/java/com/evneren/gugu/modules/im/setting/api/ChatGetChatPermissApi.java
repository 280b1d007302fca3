/*
 * Requests the user's chat permission settings with no parameters and passes the parsed
 * ChatGetChatPermissVal to the given callback.
 */
package com.evneren.gugu.modules.im.setting.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.modules.im.setting.domain.ChatGetChatPermissVal;

public class ChatGetChatPermissApi {
    private static final String API_M = "Api";
    private static final String API_C = "Chat";
    /**
     * The endpoint string is computed once, at class load, from the shared constants and the
     * action name.
     */
    private static final String GET_CHAT_PERMISS = Request.constructApi(API_M, API_C, "get_chat_permiss");

    public void getChatPermiss(SingleTypeCallback<ChatGetChatPermissVal> callback) {
        Request.build(GET_CHAT_PERMISS)
                .setMethod(0)
                .setRequestCallback(callback)
                .sendRequest();
    }
}
