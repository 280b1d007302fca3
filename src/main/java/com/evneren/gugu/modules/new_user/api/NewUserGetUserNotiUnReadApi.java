package com.evneren.gugu.modules.new_user.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.modules.new_user.val.NewUserNotiUnRead;

/**
 * Builds the request for the current user's unread notification info.
 */
public class NewUserGetUserNotiUnReadApi {

    private static final String API_M = "Api";
    private static final String API_C = "Notification";

    /**获取未读信息*/
    public static final String GET_USER_NOTI_UNREAD = Request.constructApi(API_M, API_C, "get_user_noti_unread");

    public void getNoReadRequest(SingleTypeCallback<NewUserNotiUnRead> callback) {
        // The result comes back only through the given callback. Nothing is returned here.
        Request.build(GET_USER_NOTI_UNREAD)
                .setMethod(0)
                .setRequestCallback(callback)
                .sendRequest();
    }
}
