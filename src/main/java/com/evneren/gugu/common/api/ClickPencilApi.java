/*
 * Sends a one-way notification to the click_pencil endpoint and only traces the result, so callers
 * get nothing back and no error reaches the user.
 */
package com.evneren.gugu.common.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class ClickPencilApi extends AbsApi {

    public ClickPencilApi(Activity ctx) {
        super(ctx);
    }

    private static final String CLICK_PENCIL = "?m=Api&c=App&a=click_pencil";
    public void clickPencil() {
        // The request is built from the relative query path and sent with the activity from AbsApi
        // as the callback's context; both outcomes only write a trace line.
        Request.build(CLICK_PENCIL)
                .setMethod(1)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        CreateUtils.trace(this, "groupAdd() request success " + result.getStatus());
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        CreateUtils.trace(this, "groupAdd() request fail " + msg);
                    }
                });
    }
}
