/*
 * Builds the get_group_info endpoint once, when the class loads, from the module "Api" and the
 * controller "Chat" through Request.constructApi. getGroupInfo sends group_id and type as URL
 * parameters and passes the ChatGroupInfoVal result to the given callback.
 */
package com.evneren.gugu.modules.im.group.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.modules.im.group.domain.ChatGroupInfoVal;

public class ChatGetGroupInfoApi {

    private static final String API_M = "Api";
    private static final String API_C = "Chat";

    public static final String GET_GROUP_INFO = Request.constructApi(API_M, API_C, "get_group_info");

    public void getGroupInfo(String group_id, String type, SingleTypeCallback<ChatGroupInfoVal> callback) {
        Request.build(GET_GROUP_INFO)
                .setMethod(0)
                .addUrlParams("group_id", group_id)
                .addUrlParams("type", type)
                .setRequestCallback(callback)
                .sendRequest();
    }

}
