/*
 * Sends one request that removes comics from a plan and reports back through the nested callback
 * interface. The activity is held weakly, and del fires the request straight away.
 */
package com.evneren.gugu.modules.plan.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;

import java.lang.ref.WeakReference;

/**
 * 从企划内删除漫画
 */
public class DelWorkComicApi {
    private static final String ACTION = "?m=Api&c=Work&a=del_work_comic";
    /**
     * Held weakly so the pending request does not keep a finished activity alive.
     */
    private WeakReference<Activity> mAct;
    private DelWorkComicApi.ISortWorkComicApi mCallback;
    private Request comicRequest;

    public interface ISortWorkComicApi {
        void onDelWorkComicApiSuccess();

        void onDelWorkComicApiError();
    }

    public DelWorkComicApi(Activity act, DelWorkComicApi.ISortWorkComicApi listener) {
        this.mCallback = listener;
        mAct = new WeakReference<>(act);
    }

    public void del(String workId, String ids) {
        comicRequest = Request.build(ACTION).setMethod(1)
                .addBodyParams("work_id", workId)
                .addBodyParams("comic_ids", ids)
                .sendRequest(new RequestCallback(mAct.get()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // Only a successful result reaches the listener; a result that is not a
                        // success produces no callback at all.
                        if (result.isSuccess()) {
                            if (mCallback != null) {
                                mCallback.onDelWorkComicApiSuccess();
                            }
                        }
                    }

                    @Override
                    protected void onFail(Exception error, String msg) {
                        if (mCallback != null) {
                            mCallback.onDelWorkComicApiError();
                        }
                    }
                });
    }
}
