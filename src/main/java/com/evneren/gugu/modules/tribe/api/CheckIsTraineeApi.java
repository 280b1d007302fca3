/*
 * Queries the check_is_trainee action for a given user id and returns the response parsed as
 * AcceptTraineeSet, the same type AcceptTraineeSetApi uses. The Request is built on the first
 * checkIsTrainee call and reused afterwards. The callback given to the constructor receives either
 * the parsed object or the failure message.
 */
package com.evneren.gugu.modules.tribe.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.tribe.domain.AcceptTraineeSet;

public class CheckIsTraineeApi extends AbsApi {
    private final String ACTION_CHECK_IS_TRAINEE = "?m=Api&c=Tribe&a=check_is_trainee";
    private Request mRequest;
    private ISingleTypeCallback mISingleTypeCallback;

    public CheckIsTraineeApi(Activity activity, ISingleTypeCallback ISingleTypeCallback) {
        super(activity);
        this.mISingleTypeCallback = ISingleTypeCallback;
    }

    public void checkIsTrainee(String userId) {
        // Built lazily so creating this object sends nothing; each later call adds user_id to the
        // same Request and sends it.
        if (mRequest == null) {
            mRequest = Request.build(ACTION_CHECK_IS_TRAINEE).setMethod(0)
                    .setRequestCallback(new RequestCallback(getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            // A null callback means the result is discarded.
                            if (mISingleTypeCallback != null) {
                                mISingleTypeCallback.onSuccess(result.getSuccess(AcceptTraineeSet.class));
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            if (mISingleTypeCallback != null) {
                                mISingleTypeCallback.onFail(msg);
                            }
                        }
                    });
        }
        // addUrlParams returns the request, which lets the send be chained.
        mRequest.addUrlParams("user_id", userId).sendRequest();
    }
}
