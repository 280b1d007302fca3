/*
 * Sends a delete request for a comic group. A single Request is built in the constructor, and
 * every delData call reuses it: each call sets the URL, the method, the id and the callback, then
 * sends.
 */
package com.evneren.gugu.common.api.comicgroup;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.StatusCallback;

public class GroupApi extends AbsApi {

    private final String GROUP_ADD = "?m=Api&c=Comic&a=group_add";
    private final String GROUP_DEL = "?m=Api&c=Comic&a=group_del";
    private Request mRequest;

    /**
     * The Context is cast to Activity, so passing any other kind of Context throws
     * ClassCastException here.
     */
    public GroupApi(Context act) {
        super((Activity) act);
        mRequest = Request.build(GROUP_DEL);
    }

    /**
     * The status result goes to callBack, and each call goes through the same shared mRequest.
     */
    public void delData(String groupid, StatusCallback callBack) {
        mRequest.setUrl(GROUP_DEL)
                .setMethod(1)
                .addBodyParams("id", groupid)
                .setRequestCallback(callBack)
                .sendRequest();
    }
}
