/*
 * Sends one request to the user VIP comment-permission endpoint and passes the parsed permission
 * to the callback. Failures are forwarded unchanged. A null callback does not stop the request but
 * discards both outcomes.
 */
package com.evneren.gugu.modules.comment.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.comment.domain.CommentUserPermission;
import com.evneren.gugu.modules.comment.interfaces.OnCheckVipCallback;

public class CommentCheckVipApi {
    public void checkVip(final OnCheckVipCallback callback){
        Request.build("?m=Api&c=UserExtend&a=get_vip_comment_permiss").setMethod(0).setRequestCallback(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult apiResult) {
                if(callback != null) {
                    // The data element must be a JSON object. Its "permiss" member is turned back
                    // into JSON text so JSONHelper can parse it into CommentUserPermission.
                    CommentUserPermission val = JSONHelper.fromJson(apiResult.getData().getAsJsonObject().get("permiss").toString(), CommentUserPermission.class);
                    callback.onSuccess(val);
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                if(callback != null) {
                    callback.onFail(e, msg);
                }
            }
        }).sendRequest();
    }
}
