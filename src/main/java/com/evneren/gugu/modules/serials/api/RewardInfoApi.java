/*
 * Fetches the gift ranking summary for one group from the UserExtend API and hands the parsed
 * RewardInfo to a caller-supplied callback. The Request and its callback are built only on the
 * first getRankInfo call, and that callback keeps the listener given on that first call. Every
 * call, the first included, adds the group_id URL parameter to the same Request and sends it
 * again.
 */
package com.evneren.gugu.modules.serials.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.serials.domain.RewardInfo;

import java.lang.ref.WeakReference;

public class RewardInfoApi {

    private static final String RANK_INFO = "?m=Api&c=UserExtend&a=get_gift_rank_info";
    /**
     * Held weakly so this object does not keep the activity alive; get may return null once the
     * activity is collected.
     */
    private final WeakReference<Activity> cacheAct;
    private Request myRewardInfoRequest;

    public RewardInfoApi(Activity act) {
        this.cacheAct = new WeakReference<>(act);
    }

    public void getRankInfo(String groupId, final IRewardInfoCallBack callBack){
        if (myRewardInfoRequest == null){
            myRewardInfoRequest = Request.build(RANK_INFO).setRequestCallback(new RequestCallback(cacheAct.get()) {
                @Override
                protected void onSuccess(ApiResult result) {
                    // A result that is not a success reaches neither callback method.
                    if (result.isSuccess()){
                        RewardInfo rewardInfo = result.getSuccess(RewardInfo.class);
                        if (callBack != null){
                            callBack.onRankInfoSuccess(rewardInfo);
                        }
                    }
                }

                @Override
                protected void onFail(Exception e, String msg) {
                    if (callBack != null){
                        callBack.onRankInfoFail(e,msg);
                    }
                }
            });
        }
        myRewardInfoRequest.addUrlParams("group_id",groupId);
        myRewardInfoRequest.sendRequest();
    }

    public interface IRewardInfoCallBack{
        void onRankInfoSuccess(RewardInfo rewardInfo);
        void onRankInfoFail(Exception e, String msg);
    }

}
