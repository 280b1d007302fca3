/*
 * Fetches the user greeting summary from the server with no parameters and hands the parsed
 * ChatMessageGetUserGreetInfoVal to the caller's callback.
 */
package com.evneren.gugu.modules.im.message.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.modules.im.message.domain.ChatMessageGetUserGreetInfoVal;

public class ChatMessageGetUserGreetInfoApi {
    private static final String API_M = "Api";
    private static final String API_C = "Chat";
    /**
     * The endpoint is built once, at class load, from the two constants and the action name, so
     * every call reuses it.
     */
    private static final String GET_USER_GREET_INFO = Request.constructApi(API_M, API_C, "get_user_greet_info");

    public void getUserGreetInfo(SingleTypeCallback<ChatMessageGetUserGreetInfoVal> callback) {
        Request.build(GET_USER_GREET_INFO)
                .setMethod(0)
                .setRequestCallback(callback)
                .sendRequest();
    }
}
