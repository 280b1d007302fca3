/*
 * Fetches the SpDIY character list and passes either the parsed SpDIYCharacterData or a bare
 * failure signal to the callback given at construction. The constructor builds the request once,
 * and each initData call sends it.
 */
package com.evneren.gugu.common.api.spdiy;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.spdiy.domain.SpDIYCharacterData;

public class SpDIYCharacterListApi extends AbsApi {

    private static final String ACTION = "?m=Api&c=Spdiy&a=character_list";

    private Request request;
    private SpDIYCharacterListApiCallback mCallback;

    public SpDIYCharacterListApi(Activity activity, SpDIYCharacterListApiCallback callback) {
        super(activity);
        mCallback = callback;
        // The request and its callback are built once here, so every initData call resends this
        // same request. A null callback makes both outcomes silent.
        request = Request.build(ACTION).setMethod(0).setRequestCallback(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                if (mCallback != null) {
                    mCallback.onSpDIYCharacterListApiSucceed(result.getSuccess(SpDIYCharacterData.class));
                }
            }

            @Override
            protected void onFail(Exception e, String message) {
                if (mCallback != null) {
                    // The exception and message are dropped here, so the callback only learns that
                    // the request failed.
                    mCallback.onSpDIYCharacterListApiFail();
                }
            }
        });
    }

    public void initData() {
        request.sendRequest();
    }

    public interface SpDIYCharacterListApiCallback {
        void onSpDIYCharacterListApiSucceed(SpDIYCharacterData data);
        void onSpDIYCharacterListApiFail();
    }

}
