/*
 * Sends a single request to leave a group, posting group_id and type in the body and reporting
 * progress and the outcome to the status callback.
 */
package com.evneren.gugu.modules.im.group.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;

/**
 * Leaves a group chat.
 */
public class ChatQuitGroupApi {
    private final static String API_M = "Api";
    private final static String API_C = "Chat";

    public final static String QUIT_GROUP = Request.constructApi(API_M, API_C, "quit_group");

    /**
     * The int type is turned into text with String.valueOf because body parameters are passed as
     * strings.
     */
    public void quitFriend(String groupId, int type, StatusLoadingCallback callback) {
        Request.build(QUIT_GROUP)
                .setMethod(1)
                .addBodyParams("group_id", groupId)
                .addBodyParams("type", String.valueOf(type))
                .setRequestCallback(callback)
                .sendRequest();
    }
}
