/*
 * Fetches the storyboard resources for one direction and hands them to an IStoryboardResListApi
 * listener. The direction id is sent as the direction_id URL parameter. On success the
 * storyboard_res_list field is parsed into StoryboardBean items. Each item is then stamped with
 * that same direction id before the list is delivered. On failure only the message text is
 * forwarded.
 */
package com.evneren.gugu.modules.create.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.models.bean.StoryboardBean;

import java.util.List;

/**
 * 获取分镜资源
 */

public class StoryboardResListApi extends AbsApi {

    private static String ACTION = "?m=Api&c=CloudPackage&a=get_storyboard_info";

    public StoryboardResListApi(Activity act) {
        super(act);
    }

    public void getStoryboardResList(String directionId, IStoryboardResListApi callback) {
        getDetail(directionId, ACTION, callback);
    }

    /**
     * 请求数据
     *
     * @param action 请求路径
     */
    private void getDetail(final String directionId, String action, final IStoryboardResListApi callback) {
        Request.build(action).setMethod(0)
                .addUrlParams("direction_id",directionId)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // The response data must be a JSON object with a storyboard_res_list
                        // field, whose JSON text JSONHelper parses into beans.
                        List<StoryboardBean> list = JSONHelper.getList(result.getData().getAsJsonObject().get("storyboard_res_list").toString(), StoryboardBean.class);
                        // If parsing yields null, the loop is skipped and null is still passed to
                        // the listener, which is called without a null check.
                        if(list != null){
                            for(StoryboardBean storyboardBean : list){
                                // Every bean records the direction_id of the request that fetched
                                // it. For example, a request for direction "7" gives each returned
                                // bean direction_id "7".
                                storyboardBean.setDirection_id(directionId);
                            }
                        }
                        callback.onStoryboardResListApiSuccess(list);
                    }

                    @Override
                    protected void onFail(Exception e, String exp) {
                        callback.onStoryboardResListApiFail(exp);
                    }
                });
    }

    public interface IStoryboardResListApi {
        void onStoryboardResListApiSuccess(List<StoryboardBean> list);

        void onStoryboardResListApiFail(String errmsg);
    }

}
