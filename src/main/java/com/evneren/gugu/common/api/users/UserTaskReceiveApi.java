/*
 * Sends a task-receive request for one task type and reports only success or failure to an
 * IStatusCallback. The Request is built once, on the first call, with its callback attached, and
 * then kept in mRequest. Every call, the first one included, adds type_id and version "1" to that
 * same object and sends it.
 */
package com.evneren.gugu.common.api.users;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;

public class UserTaskReceiveApi extends AbsApi {
    public static String USER_PROFILE = "?m=Api&c=Task&a=task_receive";
    private IStatusCallback mIStatusCallback;
    private Request mRequest;

    public UserTaskReceiveApi(Activity ctx, IStatusCallback mIStatusCallback) {
        super(ctx);
        this.mIStatusCallback = mIStatusCallback;
    }

    public void getReceiveTask(String type_id) {
        // Built lazily, so the method and callback are fixed by the first call. Later calls only
        // add URL parameters to the stored request.
        if (mRequest == null) {
            mRequest = Request.build(USER_PROFILE)
                    .setMethod(0)
                    .setRequestCallback(new RequestCallback(getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            // The result body is not read; only the fact of success is passed on.
                            if (mIStatusCallback != null) {
                                mIStatusCallback.onSuccess();
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            if (mIStatusCallback != null) {
                                mIStatusCallback.onFail(msg);
                            }
                        }
                    });
        }
        mRequest.addUrlParams("type_id", type_id)
                .addUrlParams("version", "1")
        .sendRequest();
    }
}
