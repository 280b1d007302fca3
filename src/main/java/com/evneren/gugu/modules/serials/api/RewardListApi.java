/*
 * Fetches the gift ranking list for one group and delivers it as RewardListData entries through a
 * caller-supplied callback. As with the summary API, the Request and its callback are created only
 * on the first getRankList call and then reused, so the listener given on that first call receives
 * every later result. Each call adds group_id as a body parameter and sends the request.
 */
package com.evneren.gugu.modules.serials.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.serials.domain.RewardListData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RewardListApi {

    private static final String RANK_LIST = "?m=Api&c=UserExtend&a=get_gift_rank_list";
    private final WeakReference<Activity> cacheAct;
    private Request myRewardListRequest;

    public RewardListApi(Activity act) {
        this.cacheAct = new WeakReference<>(act);
    }

    public void getRankList(String groupId, final IRewardListCallBack callBack){
        if (myRewardListRequest == null){
            myRewardListRequest = Request.build(RANK_LIST);
            myRewardListRequest.setRequestCallback(new RequestCallback(cacheAct.get()) {
                @Override
                protected void onSuccess(ApiResult result) {
                    // When isSuccess is false, neither callback method runs.
                    if (result.isSuccess()){
                        // The entries come from the gift_rank_list field of the result's data
                        // object; that field is turned back into a JSON string and parsed by
                        // JSONHelper into a list in server order.
                        ArrayList<RewardListData> rewardListDatas = JSONHelper.getList(result
                                .getData().getAsJsonObject().get("gift_rank_list").toString()
                                , RewardListData.class);
                        if (callBack != null){
                            callBack.onRankListSuccess(rewardListDatas);
                        }
                    }
                }

                @Override
                protected void onFail(Exception e, String msg) {
                    if (callBack != null){
                        callBack.onRankListFail(e,msg);
                    }
                }
            });
        }
        myRewardListRequest.addBodyParams("group_id",groupId);
        myRewardListRequest.sendRequest();
    }

    public interface IRewardListCallBack{
        void onRankListSuccess(ArrayList<RewardListData> list);
        void onRankListFail(Exception e, String msg);
    }

}
