/*
 * Wraps the get_my_wealth request, whose responses go to a caller-supplied SingleTypeCallback.
 */
package com.evneren.gugu.modules.user.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;

public class GetMyWealthApi extends AbsApi {
    private Request request;

    public GetMyWealthApi(Activity activity, SingleTypeCallback callback) {
        super(activity);
        // Constructing this object already sends one request. The returned Request is kept, so
        // each getMyWealth call sends it again with the same callback.
        this.request = Request.build("?m=Api&c=UserExtend&a=get_my_wealth")
                .setMethod(0).
                        setRequestCallback(callback).sendRequest();
    }

    public void getMyWealth(){
        request.sendRequest();
    }
}
