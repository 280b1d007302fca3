/*
 * Fetches the tags offered on club join requests. It hands them to the caller as a list of Tag
 * objects, or passes on an error message from the server or from a failed request.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.model.tag.Tag;

import java.util.List;

/**
 * 圈子标签api
 */
public class ComicClubTagApi extends AbsApi {
    /** 获取入会申请标签 */
    private static final String JOIN_REQUEST_TAG = "?m=Api&c=Club&a=get_user_recruit_tag";

    public ComicClubTagApi(Activity act) {
        super(act);
    }

    /**
     * 获取入会申请标签
     * @param callback 回调
     */
    public void getJoinRequestTags(final Callback callback) {
        // Built with method code 0 and no parameters, and the RequestCallback receives null
        // instead of the host activity. On success, the "list" element under data is turned back
        // into a JSON string and parsed by JSONHelper into Tag objects.
        Request.build(JOIN_REQUEST_TAG)
                .setMethod(0)
                .sendRequest(new RequestCallback(null) {
                    @Override
                    protected void onSuccess(ApiResult apiResult) {
                        if (apiResult.isSuccess()) {
                            JsonElement jsonListResult = apiResult.getData().getAsJsonObject().get("list");
                            List<Tag> tagList = JSONHelper.getList(jsonListResult.toString(), Tag.class);
                            if (callback != null) {
                                callback.onSuccess(tagList);
                            }
                        } else if (callback != null) {
                            callback.onFailed(apiResult.getMessage().getMessage());
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String err_msg) {
                        if (callback != null) {
                            callback.onFailed(err_msg);
                        }
                    }
                });
    }

    /**
     * onFailed gets the server's message when isSuccess is false, or the error text from onFail.
     */
    public interface Callback {
        void onSuccess(List<Tag> tagList);
        void onFailed(String errMsg);
    }
}
