/*
 * Asks the server for the square red-point data and hands the parsed GetSquareRedPoint to the
 * caller's IGetSquareRedPointApi. The constructor stores the callback and a weak reference to the
 * activity. Each initData call sends one request, and the RequestCallback overrides pass its
 * outcome to the callback.
 */
package com.evneren.gugu.common.api.home;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.model.GetSquareRedPoint;

import java.lang.ref.WeakReference;

/**
 * 获取广场Item红点新接口文档
 */
public class GetSquareRedPointApi {

    private static final String ACTION = "?m=Api&c=Weibo&a=get_square_red_point";

    private IGetSquareRedPointApi mCallback;
    /**
     * Held weakly so a pending request does not keep the activity reachable. mAct.get() is read
     * when initData runs, not at construction.
     */
    private WeakReference<Activity> mAct;
    private Request comicRequest;

    public GetSquareRedPointApi(Activity ctx, IGetSquareRedPointApi callback) {
        mCallback = callback;
        mAct = new WeakReference<>(ctx);
    }

    public void initData() {
        comicRequest = Request.build(ACTION)
                .sendRequest(new RequestCallback(mAct.get()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // When a response arrives but reports failure, neither callback method is
                        // called, so the caller hears nothing in that case.
                        if (result.isSuccess() && mCallback != null) {
                            mCallback.onGetSquareRedPointApiSuccess(result.getSuccess(GetSquareRedPoint.class));
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        if (mCallback != null) {
                            mCallback.onGetSquareRedPointApiError();
                        }
                    }
                });
    }

    public interface IGetSquareRedPointApi {
        void onGetSquareRedPointApiSuccess(GetSquareRedPoint bean);
        void onGetSquareRedPointApiError();
    }

}
