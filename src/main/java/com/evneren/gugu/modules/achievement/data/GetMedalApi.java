/*
 * Fetches the current user's medal list from the get_my_medal_list action, with no request
 * parameters, and hands it to an IGetMedalListApi listener. Any response that reaches onSuccess is
 * converted to a GetMedalList and passed on as is. Failures reported by RequestCallback go to
 * onGetMedalListApiFail with its message.
 */
package com.evneren.gugu.modules.achievement.data;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.user.domain.GetMedalList;

import java.lang.reflect.Type;

public class GetMedalApi extends AbsApi {
    private static String ACTION = "?m=Api&c=UserExtend&a=get_my_medal_list";
    public GetMedalApi(Activity activity) {
        super(activity);
    }
    public void getGetMedalList(final IGetMedalListApi iGetMedalListApi) {
        Request.build(ACTION)
                .setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult apiResult) {
                        // The anonymous TypeToken subclass keeps the generic type information, so
                        // getSuccess receives a Type that describes GetMedalList.
                        Type type = new TypeToken<GetMedalList>() {
                        }.getType();
                        GetMedalList getMedalList = apiResult.getSuccess(type);
                        iGetMedalListApi.onGetMedalListApiSuccess(getMedalList);
                    }
                    @Override
                    protected void onFail(Exception exception, String message) {
                        iGetMedalListApi.onGetMedalListApiFail(message);
                    }
                });
    }
    /**
     * Implemented by the caller. Exactly one of these methods runs for each getGetMedalList call
     * that reaches a callback.
     */
    public interface IGetMedalListApi {
        void onGetMedalListApiSuccess(GetMedalList getMedalList);
        void onGetMedalListApiFail(String errorMessage);
    }
}
