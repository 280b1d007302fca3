/*
 * Fetches a user's achievement list from the UserExtend endpoint and reports the outcome through
 * IGetAchievementListApi. getAchievement passes straight to getDetail, which sends the request
 * with user_id and a RequestCallback bound to the weakly held activity. A parsed
 * GetAchievementList goes to the success method, and a request failure goes to the fail method
 * with its message.
 */
package com.evneren.gugu.modules.user.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.user.domain.GetAchievementList;

import java.lang.ref.WeakReference;

/**
 * 用户成就列表接口
 */

public class GetAchievementListApi {
    /**
     * Weak, so a pending request does not keep the activity alive; getActivity yields null once
     * the activity is collected.
     */
    private WeakReference<Activity> cacheAct;
    private static String ACTION = "?m=Api&c=UserExtend&a=get_achievement";

    public GetAchievementListApi(Activity act) {
        this.cacheAct = new WeakReference<>(act);
    }

    public void getAchievement(String userId,IGetAchievementListApi iGetAchievementListApi) {
        getDetail(userId, iGetAchievementListApi);
    }


    private void getDetail(String userId, IGetAchievementListApi iGetAchievementListApi) {
        Request.build(ACTION).setMethod(0)
                .addUrlParams("user_id", userId)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // If the result is not a success or parses to null, neither listener
                        // method is called, so the caller gets no reply at all.
                        if (result.isSuccess()) {

                            GetAchievementList getAchievementList = result.getSuccess(GetAchievementList.class);
                            if (getAchievementList != null) {
                                iGetAchievementListApi.onGetAchievementListApiSuccess(getAchievementList);
                            }
                        }

                    }

                    @Override
                    protected void onFail(Exception e, String error) {
                        iGetAchievementListApi.onGetAchievementListApiFail(error);
                    }
                });
    }

    private Activity getActivity() {
        return cacheAct != null ? cacheAct.get() : null;
    }


    public interface IGetAchievementListApi {
        void onGetAchievementListApiSuccess(GetAchievementList getAchievementList);
        void onGetAchievementListApiFail(String errorMsg);
    }
}
