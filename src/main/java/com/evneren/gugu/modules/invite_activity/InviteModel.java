/*
 * Sends the module's two invite requests through Request, both with method 0, and returns the
 * parsed InviteResultVal in two different ways. The summary request reports to the single callback
 * set through setISingleTypeCallback, so that callback has to be set before the reply arrives or
 * the result is dropped. The paged detail request posts a sticky InviteInfoEvent on the default
 * EventBus instead, tagged with the detail URL as its event type. It posts nothing on failure.
 */
package com.evneren.gugu.modules.invite_activity;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.invite_activity.event.InviteInfoEvent;
import com.evneren.gugu.modules.invite_activity.value.InviteResultVal;

import org.greenrobot.eventbus.EventBus;

/**
 * 邀请model
 */
public class InviteModel extends AbsApi {
    /**
     * 我的邀请函请求地址
     */
    public final static String MY_INVITE_TASK = Request.constructApi("Api", "Task", "my_invite_task");
    /**
     * 我的邀请函详情
     */
    public final static String MY_INVITE_TASK_INFO = Request.constructApi("Api", "Task", "my_invite_task_info");

    /**
     * The Activity goes up to AbsApi, and AbsApi's getActivity() is handed to each RequestCallback
     * built below.
     */
    public InviteModel(Activity context) {
        super(context);
    }

    public void setISingleTypeCallback(ISingleTypeCallback<InviteResultVal> iISingleTypeCallback) {
        this.mISingleTypeCallback = iISingleTypeCallback;
    }

    /**
     * Null until setISingleTypeCallback is called; both summary branches check it, so with no
     * callback set a reply or failure is simply ignored.
     */
    private ISingleTypeCallback<InviteResultVal> mISingleTypeCallback;

    /**
     * 我的邀请函
     */
    public void MyInviteTaskRequest() {
        Request.build(MY_INVITE_TASK)
                .setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult apiResult) {
                        // The body is parsed as InviteResultVal only when a callback exists to
                        // receive it.
                        if (mISingleTypeCallback != null) {
                            mISingleTypeCallback.onSuccess(apiResult.getSuccess(InviteResultVal.class));
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String message) {
                        if (mISingleTypeCallback != null) {
                            mISingleTypeCallback.onFail(message);
                        }
                    }
                });
    }

    /**
     * 我的邀请函具体
     */
    public void MyInviteTaskInfoRequest(final int page, int pagesize) {
        Request.build(MY_INVITE_TASK_INFO)
                .setMethod(0)
                .addUrlParams("page", String.valueOf(page))
                .addUrlParams("pagesize", String.valueOf(pagesize))
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult apiResult) {
                        InviteInfoEvent eventTest = new InviteInfoEvent();
                        eventTest.actionResult = true;
                        eventTest.eventType = MY_INVITE_TASK_INFO;
                        // Page 1 counts as a fresh load and any later page as more loading, e.g.
                        // page 3 gives true and page 1 gives false.
                        eventTest.loadMore = page > 1;
                        eventTest.inviteInfo = apiResult.getSuccess(InviteResultVal.class);

                        // Sticky, so a subscriber that registers after the reply still receives
                        // the latest detail event.
                        EventBus.getDefault().postSticky(eventTest);
                    }

                    @Override
                    protected void onFail(Exception e, String message) {
                    }
                });
    }
}
