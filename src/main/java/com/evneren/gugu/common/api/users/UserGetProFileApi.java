/*
 * Loads the current user's profile from the same route as GetUserProfileApi, but parses it into a
 * user model and reports to a callback given with each call. The callback hears the start, then
 * either the parsed user or the failure message. A null callback lets the request run with no one
 * notified.
 */
package com.evneren.gugu.common.api.users;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.model.user;

public class UserGetProFileApi extends AbsApi {

    public static String USER_PROFILE = "?m=Api&c=User&a=user_profile";

    public interface iUserGetProFileCallback {
        void onGetProFileIStart();

        void onGetProFileUserData(user data);

        void onGetProFileFailure(String errorCode);
    }


    public UserGetProFileApi(Activity ctx) {
        super(ctx);
    }

    /**
     * Each call wraps its own callback, so separate calls report independently.
     */
    public void getProFile(final iUserGetProFileCallback callBack) {
        Request.build(USER_PROFILE)
                .setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {

                    @Override
                    protected void onStart() {
                        if (callBack != null)
                            callBack.onGetProFileIStart();
                    }

                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (callBack != null)
                            callBack.onGetProFileUserData(result.getSuccess(user.class));
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        // Only the message string is passed on; the exception is dropped.
                        if (callBack != null)
                            callBack.onGetProFileFailure(msg);
                    }
                });
    }
}
