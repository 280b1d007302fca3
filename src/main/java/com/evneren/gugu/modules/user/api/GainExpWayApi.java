/*
 * Asks the server for the ways to gain experience and passes the parsed GainExpWay, or the failure
 * message, to an IGainExpWayApi callback. Each call builds and sends a fresh request.
 */
package com.evneren.gugu.modules.user.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.user.domain.GainExpWay;

import java.lang.ref.WeakReference;

public class GainExpWayApi {

    private static String ACTION ="?m=Api&c=UserExtend&a=gain_exp_way";

    /**
     * Weak so a pending request does not pin the Activity; getActivity returns null once it has
     * been collected.
     */
    private WeakReference<Activity> cacheAct;

    public GainExpWayApi(Activity act) {
        this.cacheAct = new WeakReference<>(act);
    }


    public void getGetMedalInfo(final IGainExpWayApi callback) {
        getDetail(ACTION,callback);
    }

    private void getDetail(final String action,final IGainExpWayApi callback) {
        final Request request = Request.build(action).setMethod(0);
        // The callback is not null-checked, so callers must pass a non-null IGainExpWayApi.
        request.sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                callback.onGainExpWayApiSuccess(result.getSuccess(GainExpWay.class));
            }

            @Override
            protected void onFail(Exception e, String message) {
                // Only the message is forwarded; the exception is dropped.
                callback.onGainExpWayApiFail(message);
            }
        });
    }

    private Activity getActivity() {
        return cacheAct != null ? cacheAct.get() : null;
    }

    public interface IGainExpWayApi {
        void onGainExpWayApiSuccess(GainExpWay data);

        void onGainExpWayApiFail(String message);
    }

}
