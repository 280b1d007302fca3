/*
 * Fetches the user's task info and broadcasts it. Each success is posted to the default EventBus
 * and also handed to an optional delegate, which getDelegate and setDelegate can read and replace.
 */
package com.evneren.gugu.common.api.users;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.model.userpackage.UserNewTaskInfo;

import org.greenrobot.eventbus.EventBus;

public class UserMyTaskApi extends AbsApi {
    public static String USER_PROFILE = "?m=Api&c=Task&a=my_task";

    private IUserMyTaskCallBack iUserTaskCallBack;

    public UserMyTaskApi(Activity ctx, IUserMyTaskCallBack iUserTaskCallBack) {
        super(ctx);
        this.iUserTaskCallBack = iUserTaskCallBack;
    }

    public IUserMyTaskCallBack getDelegate() {
        return iUserTaskCallBack;
    }

    public void setDelegate(IUserMyTaskCallBack d) {
        iUserTaskCallBack = d;
    }

    /**
     * 获取任务数据
     */
    public void getUserMyTask() {
        Request.build(USER_PROFILE)
                .setMethod(0)
                .addUrlParams("version", "2")
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // The event goes out before the delegate is called, and it goes out even
                        // when no delegate is set. getSuccess is called separately for each.
                        EventBus.getDefault().post(result.getSuccess(UserNewTaskInfo.class));
                        if (iUserTaskCallBack != null) {
                            // The delegate field is read when the response arrives, so a delegate
                            // set with setDelegate after sending still receives this result.
                            iUserTaskCallBack.onUserTaskSuccess(result.getSuccess(UserNewTaskInfo.class));
                        }
                    }

                    @Override
                    protected boolean isGlobalHandleUnknownErrorCode() {
                        // Returns false from this RequestCallback hook. This turns off, for this
                        // request only, whatever the base callback does when the hook returns
                        // true.
                        return false;
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        if (iUserTaskCallBack != null) {
                            // A failure is not posted to EventBus; only the delegate hears of it,
                            // with the failure message.
                            iUserTaskCallBack.onUserTaskFail(msg);
                        }
                    }
                });
    }

    public interface IUserMyTaskCallBack {
        public void onUserTaskSuccess(UserNewTaskInfo info);

        public void onUserTaskFail(String msg);
    }
}
