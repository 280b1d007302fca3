/*
 * Requests the reward for one medal: each call sends a fresh request carrying the medal id and
 * returns the parsed GainMedalReward, or the failure message, through an IGainMedalRewardApi
 * callback.
 */
package com.evneren.gugu.modules.user.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.user.domain.GainMedalReward;

import java.lang.ref.WeakReference;

public class GainMedalRewardApi {

    private static String ACTION ="?m=Api&c=UserExtend&a=gain_medal_reward";

    private WeakReference<Activity> cacheAct;

    public GainMedalRewardApi(Activity act) {
        this.cacheAct = new WeakReference<>(act);
    }


    /**
     * Sends the reward request for the given medal id; the id is converted to its decimal string
     * for the medal_id parameter.
     */
    public void getGetMedalInfo(int id, final IGainMedalRewardApi callback) {
        getDetail(ACTION,id,callback);
    }

    private void getDetail(final String action, final int medalId,final IGainMedalRewardApi callback) {
        final Request request = Request.build(action).setMethod(0);

        request.addUrlParams("medal_id",String.valueOf(medalId));

        // The Activity comes from the weak reference and may be null if the screen is gone; the
        // callback itself is called without a null check.
        request.sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                callback.onGainMedalRewardApiSuccess(result.getSuccess(GainMedalReward.class));
            }

            @Override
            protected void onFail(Exception e, String message) {
                callback.onGainMedalRewardApiFail(message);
            }
        });
    }

    private Activity getActivity() {
        return cacheAct != null ? cacheAct.get() : null;
    }

    public interface IGainMedalRewardApi {
        void onGainMedalRewardApiSuccess(GainMedalReward data);

        void onGainMedalRewardApiFail(String message);
    }

}
