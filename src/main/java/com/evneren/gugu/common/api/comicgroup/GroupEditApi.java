/*
 * Sends the create-or-edit request for a comic group and reports the outcome. editGroup fills the
 * shared parameter map and issues a GET through the inherited _callApi, passing the same map as
 * request parameters and as JSON data. The reply is parsed into GroupEditData. A parsed reply
 * posts a sticky CommonEvent and hands the nested data to the caller's IGroupEditApiCallback. A
 * null parse or a thrown exception ends in onEditFailure.
 */
package com.evneren.gugu.common.api.comicgroup;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.model.GroupEditData;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class GroupEditApi extends API {

    /**
     * Reused by every editGroup call on this instance. Each call overwrites the same five keys
     * before the request is built.
     */
    private HashMap<String, String> mParam = new HashMap<String, String>();
    /**
     * Action path given to Request.constructApi to form the endpoint.
     */
    public final static String GROUP_EDIT ="?m=Api&c=Comic&a=group_edit";      /*创建/编辑 群组*/

    /**
     * A null callback is allowed, because every call site checks it before calling.
     */
    public interface IGroupEditApiCallback {
        public void onEditSuccess(GroupEditData.MyComicGroupCountData data);
        public void onEditFailure();
    }

    public GroupEditApi(Context ctx) {
        super(ctx);
    }

    /**
     * 编辑漫画群组
     */
    public HttpHandler editGroup(String groupId,
                                 String groupName,
                                 String groupIconUrl,
                                 String tags,
                                 String intro,
                                 final IGroupEditApiCallback mCallBack){
        mParam.put("id", groupId);
        mParam.put("name", groupName);
        mParam.put("title_image", groupIconUrl);
        mParam.put("tags", tags);
        mParam.put("summary", intro);
        // The map goes both to getRequestParam and to getJsonData, so the same values feed the
        // query parameters and the JSON argument.
        HttpHandler httpHandler = _callApi(
                HttpRequest.HttpMethod.GET,
                getRequestParam(mParam, HttpRequest.HttpMethod.GET),
                Request.constructApi(GROUP_EDIT),
                getJsonData(mParam),
                new RequestCallBack<String>() {
                    public void onSuccess(ResponseInfo<String> response) {
                        CreateUtils.trace(GroupEditApi.this, "response.result = "+response.result);
                        // If onEditSuccess itself throws, the catch below calls onEditFailure too,
                        // so one request can reach both methods.
                        try {
                            GroupEditData jm = JSONHelper.fromJson(response.result, GroupEditData.class);
                            if (jm != null) {
                                // Posted only when the reply parses. It is sticky, so
                                // subscribers registering later still receive it.
                                EventBus.getDefault().postSticky(new CommonEvent(10));
                                if (mCallBack != null) {
                                    mCallBack.onEditSuccess(jm.getData());
                                }
                            } else {
                                // A null parse is reported to the callback as a failure.
                                parseError(response, false);
                                if (mCallBack != null) {
                                    mCallBack.onEditFailure();
                                }
                            }
                        } catch (Exception e) {
                            if (mCallBack != null) {
                                mCallBack.onEditFailure();
                            }
                        }
                    }
                    // Transport failures also reach onEditFailure.
                    public void onFailure(HttpException error, String msg) {
                        if (mCallBack != null) {
                            mCallBack.onEditFailure();
                        }
                    }
                });
        return httpHandler;
    }
}
