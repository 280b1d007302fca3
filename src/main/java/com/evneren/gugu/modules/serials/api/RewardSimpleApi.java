/*
 * Requests a group's simplified gift ranking and passes the parsed GiftRank, or the failure, to a
 * caller's callback. The Request and its callback are built on the first getRankSimple call and
 * kept, so later calls reuse them, adding the group id and sending again. The Activity is held
 * weakly and read once, when the request is built.
 */
package com.evneren.gugu.modules.serials.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.data.model.gift.GiftRank;

import java.lang.ref.WeakReference;

public class RewardSimpleApi {

    private static final String RANK_SIMPLE = "?m=Api&c=UserExtend&a=get_gift_rank_simple";
    /**
     * Weak, so this helper does not keep the Activity alive; get() may return null once the
     * Activity is gone.
     */
    private final WeakReference<Activity> cacheAct;
    private Request myRewardSimpleRequest;

    public RewardSimpleApi(Activity act) {
        cacheAct = new WeakReference<>(act);
    }

    public void getRankSimple(String groupId, final IRewardSimpleCallBack callBack) {
        // Built only once, so the callBack captured here also receives the results of later calls,
        // whatever callback those calls pass.
        if (myRewardSimpleRequest == null) {
            myRewardSimpleRequest = Request.build(RANK_SIMPLE)
                    .setRequestCallback(new RequestCallback(cacheAct.get()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            // A response that is not isSuccess() calls neither callback method.
                            if (result.isSuccess()) {
                                GiftRank success = result.getSuccess(GiftRank.class);
                                if (callBack != null) {
                                    callBack.onRankSimpleSuccess(success);
                                }
                            }

                        }

                        @Override
                        protected void onFail(Exception e, String message) {
                            if (callBack != null) {
                                callBack.onRankSimpleFail(e,message);

                            }

                        }
                    });

        }
        // Sets group_id on the shared request before each send.
        myRewardSimpleRequest.addUrlParams("group_id", groupId);
        myRewardSimpleRequest.sendRequest();
    }


    public interface IRewardSimpleCallBack {
        void onRankSimpleSuccess(GiftRank rank);

        void onRankSimpleFail(Exception e,String message);
    }


}
