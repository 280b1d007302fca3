/*
 * Sends the editor's chosen default background to the server and broadcasts the reply.
 * setUserBackground puts the image in the background_img body field of a set_user_background
 * request. On success the reply is parsed into a NewUserEditorBgVal and posted on the default
 * EventBus inside a NewUserEditorEvent, so screens get the result by subscribing, not from a
 * return value.
 */
package com.evneren.gugu.modules.new_user.model;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.new_user.event.NewUserEditorEvent;
import com.evneren.gugu.modules.new_user.val.NewUserEditorBgVal;

import org.greenrobot.eventbus.EventBus;

/**
 * 新用户的Model
 */

public class NewUserModel extends AbsApi {
    private static final String API_M = "Api";//接口M
    private static final String API_C = "User";//接口C

    /**
     * Endpoint path built from the module and controller parts; it is also used as the event type,
     * so subscribers compare against this constant.
     */
    public static final String SET_USER_BACKGROUND = Request.constructApi(API_M, API_C, "set_user_background");


    public NewUserModel(Activity activity) {
        super(activity);
    }

    /**
     * 编辑页面 设置默认背景
     *
     * @param bg 背景图
     */
    public void setUserBackground(String bg) {

        Request.build(SET_USER_BACKGROUND)
                .setMethod(1)
                .addBodyParams("background_img", bg)
                .sendRequest(new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult apiResult) {
                        NewUserEditorEvent e = new NewUserEditorEvent();
                        e.type = NewUserModel.SET_USER_BACKGROUND;
                        NewUserEditorBgVal bgVal = apiResult.getSuccess(NewUserEditorBgVal.class);
                        e.data = bgVal;
                        EventBus.getDefault().post(e);
                    }

                    // A failed request posts no event, so subscribers hear nothing on failure.
                    @Override
                    protected void onFail(Exception e, String message) {
                    }
                });

    }
}
