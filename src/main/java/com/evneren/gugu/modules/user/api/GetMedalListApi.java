/*
 * Fetches the medal list for one user with a request of method 0 and hands either the parsed
 * GetMedalList or the error message to an IGetMedalListApi callback. The activity is held only
 * through a WeakReference, so the request callback is given null once that activity has been
 * collected.
 */
package com.evneren.gugu.modules.user.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.user.domain.GetMedalList;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

@Deprecated
public class GetMedalListApi {
    private WeakReference<Activity> cacheAct;
    public GetMedalListApi(Activity act) {
        this.cacheAct = new WeakReference<Activity>(act);
    }
    private static String ACTION = "?m=Api&c=UserExtend&a=get_medal_list";
    public void getGetMedalList(int userId,final  IGetMedalListApi callback) {
        getDetail(ACTION,  userId,callback);
    }
    /**
     * stageID carries the user id; it is sent as the user_id URL parameter.
     */
    private void getDetail(String action, int stageID,final IGetMedalListApi callback) {
        Request.build(action).setMethod(0).addUrlParams("user_id", String.valueOf(stageID)).sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                // The TypeToken gives the parser the target type for the success payload.
                Type type = new TypeToken<GetMedalList>(){}.getType();
                GetMedalList detail = (GetMedalList) result.getSuccess(type);
                callback.onGetMedalListApiSuccess(detail);
            }

            @Override
            protected void onFail(Exception e, String msg) {
                callback.onGetMedalListApiFail(msg);
            }
        });
    }

    private Activity getActivity() {
        // Null when the activity has already been garbage-collected.
        return cacheAct != null ? cacheAct.get() : null;
    }
    public interface  IGetMedalListApi{
        void onGetMedalListApiSuccess(GetMedalList detail);
        void onGetMedalListApiFail(String msg);
    }
}
