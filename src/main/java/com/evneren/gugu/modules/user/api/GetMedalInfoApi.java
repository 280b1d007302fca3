/*
 * Fetches the details of one medal for a given user: each call builds a new request carrying
 * user_id and medal_id and returns the parsed Medal, or the failure message, to an
 * IGetMedalInfoApi callback.
 */
package com.evneren.gugu.modules.user.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.user.domain.Medal;

import java.lang.ref.WeakReference;

public class GetMedalInfoApi {

    private static String ACTION ="?m=Api&c=UserExtend&a=get_medal_info";

    private WeakReference<Activity> cacheAct;

    public GetMedalInfoApi(Activity act) {
        this.cacheAct = new WeakReference<>(act);
    }


    public void getGetMedalInfo(String userId,int id, final IGetMedalInfoApi callback) {
        getDetail(ACTION,userId,id,callback);
    }

    /**
     * userId is sent as given while medalId is converted to its decimal string, for example 12
     * becomes "12".
     */
    private void getDetail(final String action, final String userId,final int medalId,final IGetMedalInfoApi callback) {
        final Request request = Request.build(action).setMethod(0);

        request.addUrlParams("user_id",userId);
        request.addUrlParams("medal_id",String.valueOf(medalId));

        // The Activity is read from the weak reference at send time and may be null; the callback
        // is invoked without a null check, so it must not be null.
        request.sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                callback.onGetMedalInfoApiSuccess(result.getSuccess(Medal.class));
            }

            @Override
            protected void onFail(Exception e, String message) {
                callback.onGetMedalInfoApiFail(message);
            }
        });
    }

    private Activity getActivity() {
        return cacheAct != null ? cacheAct.get() : null;
    }

    public interface IGetMedalInfoApi {
        void onGetMedalInfoApiSuccess(Medal data);

        void onGetMedalInfoApiFail(String message);
    }

}
