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

/**
 * Sends the group create/edit request and reports the result through IGroupEditApiCallback.
 */
public class GroupEditApi extends API {

    /**
     * This map is shared across calls on one instance. Each editGroup call overwrites the same
     * five keys.
     */
    private HashMap<String, String> mParam = new HashMap<String, String>();
    public final static String GROUP_EDIT ="?m=Api&c=Comic&a=group_edit";      /*创建/编辑 群组*/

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
        // The same parameters are sent both as GET request params and as JSON data.
        HttpHandler httpHandler = _callApi(
                HttpRequest.HttpMethod.GET,
                getRequestParam(mParam, HttpRequest.HttpMethod.GET),
                Request.constructApi(GROUP_EDIT),
                getJsonData(mParam),
                new RequestCallBack<String>() {
                    public void onSuccess(ResponseInfo<String> response) {
                        CreateUtils.trace(GroupEditApi.this, "response.result = "+response.result);
                        try {
                            GroupEditData jm = JSONHelper.fromJson(response.result, GroupEditData.class);
                            // Posted whenever parsing does not throw, even if jm is null. It is
                            // sticky, so subscribers registering later still receive it.
                            EventBus.getDefault().postSticky(new CommonEvent(10));
                            if (jm != null) {
                                if (mCallBack != null) {
                                    mCallBack.onEditSuccess(jm.getData());
                                }
                            } else {
                                // A null parse gives the callback neither success nor failure.
                                // Exceptions from parsing or from onEditSuccess are caught and
                                // dropped.
                                parseError(response, false);
                            }
                        } catch (Exception e) { }
                    }
                    // Only transport failures reach onEditFailure.
                    public void onFailure(HttpException error, String msg) {
                        if (mCallBack != null) {
                            mCallBack.onEditFailure();
                        }
                    }
                });
        return httpHandler;
    }
}
