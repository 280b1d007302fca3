/*
 * Sends the accept_trainee_set action with three URL parameters and reports the outcome to an
 * ISingleTypeCallback. On success the result is parsed into AcceptTraineeSet; on failure only the
 * message is passed on. The Request is built on the first call and reused by every later call on
 * the same instance.
 */
package com.evneren.gugu.modules.tribe.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.tribe.domain.AcceptTraineeSet;

public class AcceptTraineeSetApi extends AbsApi {
    private final String ACTION_ACCEPT_TRAINEE_SET = "?m=Api&c=Tribe&a=accept_trainee_set";

    /**
     * Passed as isTrainee and sent unchanged as is_trainee; IS_ACCEPT_YES and IS_ACCEPT_NO are
     * sent the same way as is_accept.
     */
    public static final String IS_TRAINEE_YES = "1";
    public static final String IS_TRAINEE_NO = "2";

    public static final String IS_ACCEPT_YES = "1";
    public static final String IS_ACCEPT_NO = "2";

    private Request mRequest;
    private ISingleTypeCallback mCallback;

    public AcceptTraineeSetApi(Activity activity, ISingleTypeCallback callback) {
        super(activity);
        this.mCallback = callback;
    }

    public void acceptTraineSet(String isTrainee, String isAccept, String traineeDesc) {
        // The request and its callback are created once; later calls add the three parameters to
        // that same object again and then send it.
        if (mRequest == null) {
            mRequest = Request.build(ACTION_ACCEPT_TRAINEE_SET).setMethod(0)
                    .setRequestCallback(new RequestCallback(getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            // With a null callback the response is dropped without notice.
                            if (mCallback != null) {
                                // getSuccess converts the response payload into an
                                // AcceptTraineeSet before it is passed on.
                                mCallback.onSuccess(result.getSuccess(AcceptTraineeSet.class));
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            if (mCallback != null) {
                                mCallback.onFail(msg);
                            }
                        }
                    });
        }
        mRequest.addUrlParams("is_trainee", isTrainee);
        mRequest.addUrlParams("is_accept", isAccept);
        mRequest.addUrlParams("trainee_desc", traineeDesc);
        mRequest.sendRequest();
    }
}
