/*
 * Loads the home page comic data and allows only one such request in flight per instance. A call
 * made while isRequest is set returns without sending anything or touching the callback. Otherwise
 * the flag is set, the request is sent with version 2 in its body, and the parsed data or the
 * error message goes to GetHomeDataCallback.
 */
package com.evneren.gugu.common.api.home;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.home.model.HomeChoicenessData;

/**
 * 全部漫画的接口
 */
public class HomeChoicenessDataApi extends AbsApi {
    private static final String COMIC_INDEX_NEW = "?m=Api&c=Comic&a=app_home_page";
    /**
     * Busy flag, volatile so that a write made from the request callback is seen by later callers.
     */
    private volatile boolean isRequest = false;

    public HomeChoicenessDataApi(Activity activity) {
        super(activity);
    }

    /**
     * 漫画首页请求接口，上一个请求未结束时忽略
     */
    public void getNewTypeComicData(final GetHomeDataCallback callBack) {
        // The lock makes the check and the set one step, so two threads calling at once cannot
        // both see false and send two requests.
        synchronized (COMIC_INDEX_NEW) {
            if (isRequest) {
                CreateUtils.trace(this,"request busy, ignore this");
                return;
            }else {
                isRequest = true;
            }
            Request.build(COMIC_INDEX_NEW)
                    .setMethod(1)
                    .addBodyParams("version", "2")
                    .sendRequest(new RequestCallback(getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            if (callBack != null) {
                                callBack.onHomeChoicenessDataSuccess(result.getSuccess(HomeChoicenessData.class));
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            if (callBack != null) {
                                callBack.onHomeChoicenessDataError(msg);
                            }
                        }

                        @Override
                        protected void onFinally() {
                            // This is the only place the flag is cleared. Until this hook runs,
                            // every further call is ignored.
                            isRequest = false;
                        }
                    });
        }
    }


    public interface GetHomeDataCallback {
        void onHomeChoicenessDataSuccess(HomeChoicenessData bean);

        void onHomeChoicenessDataError(String msg);
    }
}
