/*
 * Exchanges growth coins for gems by sending the amount to the exchange endpoint, with the outcome
 * reported through the StatusCallback given at construction.
 */
package com.evneren.gugu.modules.user.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.StatusCallback;

/***************************
 * 功能描述：成长币兑换小画豆
 * 包名：com.evneren.gugu.modules.user.api
 *****************************/
public class ExchangeGemsApi extends AbsApi {
    private final String ACTION = "?m=Api&c=UserRes&a=exchange_gems";
    private Request request;

    public ExchangeGemsApi(Activity act, StatusCallback callback) {
        super(act);
        this.request = Request.build(ACTION).setMethod(0).setRequestCallback(callback);
    }

    /**
     * Reuses the single request built in the constructor, adding the amount as the use_gems
     * parameter before each send.
     */
    public void exchangeGems(String coins) {
        this.request.addUrlParams("use_gems", coins).sendRequest();
    }
}
