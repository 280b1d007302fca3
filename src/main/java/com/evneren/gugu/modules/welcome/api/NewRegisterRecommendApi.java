/*
 * Wraps three user endpoints: two follow requests that each send an ids string, and a lookup of
 * recommended users whose reply is parsed into RecommendObj items. Each method builds a Request
 * for a query path, sends it, and reports the outcome through the caller's callback.
 */
package com.evneren.gugu.modules.welcome.api;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.api.core.interfaces.IListCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.welcome.domain.RecommendObj;

import java.util.List;

/**
 * 新注册用户关注接口
 */
public class NewRegisterRecommendApi extends AbsApi {

    /**
     * 关注作者ids
     */
    private static final String COMIC_INDEX_NEW = "?m=Api&c=User&a=user_follows_muti";

    /**
     * 关注引导页 物件集合
     */
    private static final String USER_FOLLOW_OBJS = "?m=Api&c=User&a=user_follow_objs";

    /**
     * 关注引导页 获取推荐用户
     */
    private static final String RECOMMEND_USER_LIST = "?m=Api&c=User&a=get_recommend_user_list";


    public NewRegisterRecommendApi(Activity ctx) {
        super(ctx);
    }

    /**
     * Sends the ids string unchanged as the ids body field; the caller and its StatusCallback
     * decide its format and how the reply is handled.
     */
    public void followUsers(String ids, final StatusCallback callback) {
        Request.build(COMIC_INDEX_NEW)
                .setMethod(1)
                .addBodyParams("ids", ids)
                .sendRequest(callback);
    }

    /**
     * Same request shape as followUsers, sent to the objects endpoint.
     */
    public void followObjs(String ids, final StatusCallback callback) {
        Request.build(USER_FOLLOW_OBJS)
                .setMethod(1)
                .addBodyParams("ids", ids)
                .sendRequest(callback);
    }

    /**
     *
     * @param categoryStr
     *      分类集合
     * @param callback
     *      回调
     */
    public void getRecommendUser(String categoryStr, final IListCallback<RecommendObj> callback) {
        // tag_names is added only when categoryStr is non-empty, so null or empty sends the
        // request without that field.
        Request request = Request.build(RECOMMEND_USER_LIST).setMethod(1);
        if (!TextUtils.isEmpty(categoryStr)) {
            request.addBodyParams("tag_names", categoryStr);
        }
        request.sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                // The list is read from the reply's list field. With a null callback, both the
                // result and any failure message are dropped.
                if (callback != null) {
                    List<RecommendObj> list = result.getSuccessList(new TypeToken<List<RecommendObj>>() {
                    }.getType(),"list");
                    callback.onGetListSuccess(list);
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                if (callback != null) {
                    callback.onGetListFail(msg);
                }
            }
        });
    }
}
