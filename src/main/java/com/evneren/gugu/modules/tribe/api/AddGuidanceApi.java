/*
 * Posts a comic id to the add_guidance action and reports only success or failure, with no
 * payload. The Request and its callback wiring are built in the constructor, and each addGuidance
 * call adds comic_id to that same Request and sends it.
 */
package com.evneren.gugu.modules.tribe.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;

public class AddGuidanceApi extends AbsApi {
    private final String ACTION_URL = "?m=Api&c=Tribe&a=add_guidance";
    private Request mRequest;

    public AddGuidanceApi(Activity activity, final IStatusCallback callback) {
        super(activity);
        // The callback parameter is final so the anonymous RequestCallback can capture it; it is
        // fixed for the life of this object.
        mRequest = Request.build(ACTION_URL).setMethod(1)
                .setRequestCallback(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // A null callback is allowed; the result is then ignored.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        if (callback != null) {
                            callback.onFail(msg);
                        }
                    }
                });
    }

    public void addGuidance(String comicId) {
        // Each call adds comic_id to the shared request again before sending.
        mRequest.addBodyParams("comic_id", comicId).sendRequest();
    }
}
