/*
 * Sends a request that changes a chat group's permission settings, passing the group id, a type
 * and a no-remind value as body parameters and reporting the result through the caller's callback.
 */
package com.evneren.gugu.modules.im.setting.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;

public class ChatSetGroupPermissApi {
    private static final String API_M = "Api";
    private static final String API_C = "Chat";
    /**
     * Built once when the class loads, from the two segments above and the action name, so every
     * call reuses the same endpoint.
     */
    private static final String SET_GROUP_PERMISS = Request.constructApi(API_M, API_C, "set_group_permiss");

    /**
     * 设置群权限
     */
    public void setChatGroupPermiss(String groupId, String type, String no_remind, StatusLoadingCallback callback) {
        Request.build(SET_GROUP_PERMISS)
                .setMethod(1)
                .addBodyParams("group_id", groupId)
                .addBodyParams("type", type)
                .addBodyParams("no_remind", no_remind)
                .setRequestCallback(callback)
                .sendRequest();
    }
}
