/*
 * Fetches the user's gem balance, parses the response data into a MyWealthBean and reports the
 * result to an IMyGems listener.
 */
package com.evneren.gugu.modules.user.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.user.domain.MyWealthBean;

import java.lang.ref.WeakReference;

public class MyGemsApi {
    private WeakReference<Activity> cacheAct;
    private Request myGemsRequest;

    public MyGemsApi(Activity act) {
        this.cacheAct = new WeakReference<>(act);
    }

    public void getGems(final IMyGems iMyGems){
        // The request and its callback are built only on the first call, so the listener and
        // activity captured then serve every later call. Only the assignment is guarded, and the
        // sendRequest below runs on every call.
        if (myGemsRequest == null)
            myGemsRequest = Request.build("?m=Api&c=UserRes&a=get_my_gems")
                    .setRequestCallback(new RequestCallback(cacheAct.get()) {
            @Override
            protected void onSuccess(ApiResult data) {
                if (data.isSuccess()) {
                    // Parsed from the string form of the data. Success is reported only when the
                    // result succeeds, the bean is non-null and a listener was given.
                    MyWealthBean myWealthBean = JSONHelper.fromJson(data.getData().toString(), MyWealthBean.class);
                    if (myWealthBean != null && iMyGems != null) {
                        iMyGems.onGetGemsSuccess(myWealthBean);
                    }
                }
            }

            @Override
            protected void onFail(Exception e, String error) {
                // A null listener is also skipped on failure, so nothing is reported.
                if (iMyGems != null) {
                    iMyGems.onGetGemsFail(e, error);
                }
            }
        });

        myGemsRequest.sendRequest();
    }

    public interface IMyGems{
        void onGetGemsSuccess(MyWealthBean myWealthBean);
        void onGetGemsFail(Exception e, String error);
    }
}
