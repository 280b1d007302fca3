/*
 * Sends one POST-style request that adds comics to a plan and reports the outcome through
 * IAddWorkComicApi. The activity is held weakly, and initData fires the request as soon as it is
 * called.
 */
package com.evneren.gugu.modules.plan.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;

import java.lang.ref.WeakReference;

/**
 * 向企划内添加漫画
 */
public class AddWorkComicApi {

    private static final String ACTION = "?m=Api&c=Work&a=add_work_comic";
    /**
     * Held weakly so the pending request does not keep a finished activity alive.
     */
    private WeakReference<Activity> mAct;
    private AddWorkComicApi.IAddWorkComicApi mCallback;
    private Request comicRequest;

    public interface IAddWorkComicApi {
        void onAddWorkComicApiSuccess();
        void onAddWorkComicApiError();
    }

    public AddWorkComicApi(Activity act, AddWorkComicApi.IAddWorkComicApi listener) {
        this.mCallback = listener;
        mAct = new WeakReference<>(act);
    }

    public void initData(String planId, String comicIds) {
        comicRequest = Request.build(ACTION).setMethod(1)
                .addBodyParams("work_id", planId)
                .addBodyParams("comic_ids", comicIds)
                .sendRequest(new RequestCallback(mAct.get()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // A response whose result is not a success calls neither callback, so the
                        // caller hears nothing back in that case.
                        if (result.isSuccess()) {
                            if (mCallback != null) {
                                mCallback.onAddWorkComicApiSuccess();
                            }
                        }
                    }

                    @Override
                    protected void onFail(Exception error, String msg) {
                        if (mCallback != null) {
                            mCallback.onAddWorkComicApiError();
                        }
                    }
                });
    }
}
