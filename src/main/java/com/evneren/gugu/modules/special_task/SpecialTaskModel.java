/*
 * Wraps the special-task endpoints: fetching the user's task list and claiming a task reward. The
 * list result goes to a single callback, which callers register with setISingleTypeCallback before
 * calling GetUseTaskList. A successful claim is instead broadcast on the default EventBus as a
 * SpecialTaskEvent carrying the task id.
 */
package com.evneren.gugu.modules.special_task;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.special_task.event.SpecialTaskEvent;
import com.evneren.gugu.modules.special_task.val.SpecialTaskVal;

import org.greenrobot.eventbus.EventBus;

public class SpecialTaskModel extends AbsApi {
    private static final String API_M = "Api";
    private static final String API_C = "SpecialTask";

    public static final String GET_USE_TASK_LIST = Request.constructApi(API_M, API_C, "get_use_task_list");
    public static final String GAIN_TASK_REWARD = Request.constructApi(API_M, API_C, "gain_task_reward");

    /**
     * May stay null. GetUseTaskList then still sends the request but drops both the success and
     * the failure.
     */
    private ISingleTypeCallback mISingleTypeCallback;

    public SpecialTaskModel(Activity activity) {
        super(activity);
    }

    public void setISingleTypeCallback(ISingleTypeCallback iSingleTypeCallback) {
        mISingleTypeCallback = iSingleTypeCallback;
    }

    /**
     * 获得任务列表
     */
    public void GetUseTaskList() {
        Request.build(GET_USE_TASK_LIST).setMethod(1).sendRequest(new RequestCallback(getActivity()) {

            @Override
            protected void onSuccess(ApiResult result) {
                if (mISingleTypeCallback != null) {
                    // Parses the response into a SpecialTaskVal, whose list holds the task rows.
                    mISingleTypeCallback.onSuccess(result.getSuccess(SpecialTaskVal.class));
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                if (mISingleTypeCallback != null) {
                    mISingleTypeCallback.onFail(msg);
                }
            }
        });
    }

    /**
     * 领取任务奖励
     */
    public void GainTaskReward(final String task_id) {
        Request.build(GAIN_TASK_REWARD).setMethod(1).addBodyParams("task_id", task_id)
                .sendRequest(new RequestCallback(getActivity()) {

                    @Override
                    protected void onSuccess(ApiResult result) {
                        SpecialTaskEvent taskEvent = new SpecialTaskEvent();
                        // Subscribers match on this endpoint path as the event type and read the
                        // claimed task id from data.
                        taskEvent.type = GAIN_TASK_REWARD;
                        taskEvent.data = task_id;
                        EventBus.getDefault().post(taskEvent);
                    }

                    // Failure posts nothing, so listeners only hear about claims the server
                    // accepted.
                    @Override
                    protected void onFail(Exception e, String msg) {

                    }
                });
    }
}
