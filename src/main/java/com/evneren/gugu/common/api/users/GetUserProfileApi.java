/*
 * Fetches the current user's profile and forwards the wrapped JSON to a swappable delegate.
 * getUserProfile sends the request. The outcome goes to whichever delegate is set when the
 * response arrives, either as success with data or as a bare service error.
 */
package com.evneren.gugu.common.api.users;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;

public class GetUserProfileApi extends AbsApi {

    public static String USER_PROFILE = "?m=Api&c=User&a=user_profile";

    public interface IUserProfileCallback {
        void onUserProfileSuccess(JsonElement data);

        void onUserProfileServiceError();
    }

    /**
     * Read when the response arrives, not when the request is sent, so setDelegate(null) before a
     * reply silences that reply.
     */
    private IUserProfileCallback _delegate;

    public GetUserProfileApi(Activity ctx, IUserProfileCallback delegate) {
        super(ctx);
        _delegate = delegate;
    }

    public IUserProfileCallback getDelegate() {
        return _delegate;
    }

    public void setDelegate(IUserProfileCallback delegate) {
        _delegate = delegate;
    }

    public void getUserProfile() {
        Request.build(USER_PROFILE)
                .setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (_delegate != null) {
                            _delegate.onUserProfileSuccess(result.getWrapData());
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        if(_delegate != null) {
                            _delegate.onUserProfileServiceError();
                        }
                    }
                });
    }

}
