/*
 * Loads the storyboard directions that belong to one package and delivers them through a generic
 * IListCallback. The caller's id is sent as the package_id URL parameter. On success the
 * storyboard_direction_list entry is pulled from the response as a typed list. Both outcomes are
 * skipped silently when the callback is null.
 */
package com.evneren.gugu.modules.create.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IListCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.create.models.StoryboardDirection;

import java.util.List;

/**
 * 获取分镜方向
 */
public class GetStoryboardDirectionApi extends AbsApi {

    /**
     * Unlike the other API classes, this path is an instance field, though its value never
     * changes.
     */
    private String ACTION = "?m=Api&c=CloudPackage&a=get_storyboard_direction";

    public GetStoryboardDirectionApi(Activity act) {
        super(act);
    }

    /**
     * id is passed on unchanged and becomes the package_id URL parameter.
     */
    public void getStoryboardDirection(String id, final IListCallback<StoryboardDirection> callback) {
        getDetail(id, ACTION, callback);
    }

    /**
     * 请求数据
     *
     * @param id       packageid
     * @param action   请求路径
     */
    private void getDetail(String id, String action, final IListCallback<StoryboardDirection> callback) {
        Request.build(action).setMethod(0)
                .addUrlParams("package_id", id)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // The anonymous TypeToken subclass keeps the full generic type
                        // List<StoryboardDirection>, which a plain class literal cannot express.
                        // getSuccessList also gets the key under which the list sits in the
                        // response.
                        List<StoryboardDirection> list = result.getSuccessList(new TypeToken<List<StoryboardDirection>>() {
                        }.getType(), "storyboard_direction_list");
                        // A null callback is allowed; the request still runs and its result is
                        // discarded.
                        if (callback != null) {
                            callback.onGetListSuccess(list);
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String exp) {
                        if (callback != null) {
                            callback.onGetListFail(exp);
                        }
                    }
                });
    }
}
