/*
 * Fetches the withdrawal info for gold coins and gems and reports it through the
 * SingleTypeCallback.
 */
package com.evneren.gugu.modules.user.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;

/***************************
 * 功能描述：获取金币/小画豆提现信息
 * 包名：com.evneren.gugu.modules.user.api
 *****************************/
public class GetChargeInfoApi extends AbsApi {
    private static String ACTION = "?m=Api&c=UserRes&a=gold_gem_withdraw_info";

    public GetChargeInfoApi(Activity act, SingleTypeCallback callback) {
        super(act);
        // The request is built and sent inside the constructor, so creating the object triggers
        // the call; there is no separate method to repeat it.
        Request.build(ACTION).setMethod(0).setRequestCallback(callback)
                .sendRequest();
    }
}
