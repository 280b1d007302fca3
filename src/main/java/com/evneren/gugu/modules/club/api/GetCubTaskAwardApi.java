/*
 * Claims a club task award for one level and tells the listener only whether the claim went
 * through. The level string is sent as award_level. An isSuccess result calls the success method,
 * and a failure calls the error method. A result that is not a success calls neither method.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;

import java.lang.ref.WeakReference;

/**
 * 领取部落的任务奖励
 */
public class GetCubTaskAwardApi {

    private static final String ACTION = "?m=Api&c=Club&a=get_club_task_award";
    private WeakReference<Activity> mAct;
    private IGetCubTaskAwardApi mCallback;


    /**
     * Replaced on each initData, so it refers to the request from the latest call only.
     */
    private Request comicRequest;

    public GetCubTaskAwardApi(Activity context, IGetCubTaskAwardApi comicListCallback) {
        mCallback = comicListCallback;
        mAct = new WeakReference<>(context);
    }

    public void initData(String index) {
        // index is sent exactly as given, with no check here for null or empty values.
        comicRequest = Request.build(ACTION)
                .addUrlParams("award_level", index)
                .sendRequest(new RequestCallback(mAct.get()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (result.isSuccess() && mCallback != null)
                            mCallback.onGetCubTaskAwardApiSuccess();
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        if (null != mCallback) {
                            mCallback.onGetCubTaskAwardApiError();
                        }
                    }
                });
    }


    public interface IGetCubTaskAwardApi {

        void onGetCubTaskAwardApiSuccess();

        void onGetCubTaskAwardApiError();
    }
}
