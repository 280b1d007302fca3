/*
 * Loads the list of storyboard packages from the server and delivers it as StoryboardBean items
 * through an IListCallback. The request carries only the action path. On success, getSuccessList
 * reads the storyboard_list entry using a TypeToken, so the element type survives generic erasure.
 * A null callback makes both outcomes no-ops, while the request is still sent.
 */
package com.evneren.gugu.modules.create.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IListCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.create.models.bean.StoryboardBean;

import java.util.List;

/**
 * 获取分镜包
 */
public class GetStoryboardListApi extends AbsApi {

    private static String ACTION = "?m=Api&c=CloudPackage&a=get_storyboard_list";

    public GetStoryboardListApi(Activity act) {
        super(act);
    }

    public void getStoryboardList(final IListCallback<StoryboardBean> callback) {
        getDetail(ACTION, callback);
    }

    /**
     * 请求数据
     *
     * @param action 请求路径
     */
    private void getDetail(String action, final IListCallback<StoryboardBean> callback) {
        Request.build(action).setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // The key must match the field name the server uses for the package list,
                        // and the element type comes from the TypeToken.
                        List<StoryboardBean> list = result.getSuccessList(new TypeToken<List<StoryboardBean>>() {
                        }.getType(), "storyboard_list");
                        if (callback != null) {
                            callback.onGetListSuccess(list);
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        // Only the message string is forwarded; the exception parameter is not
                        // used.
                        if (callback != null) {
                            callback.onGetListFail(msg);
                        }
                    }
                });
    }
}
