/*
 * Exposes the MyTaskApi requests as RxJava Observables: newcomer and special tasks, accepting
 * tasks and claiming rewards, invites, opening boxes, and redeem codes. Each method makes exactly
 * one request. Its response passes through the inherited unwrap transformer and then process, and
 * the caller gets an Observable of the typed result. No arguments are checked or converted here.
 */
package com.evneren.gugu.data.repository;

import com.evneren.gugu.data.model.invite.InviteInfo;
import com.evneren.gugu.data.model.my_task.InviteResultVal;
import com.evneren.gugu.data.model.my_task.OpenBosVal;
import com.evneren.gugu.data.model.my_task.RewardCodeBoxInfo;
import com.evneren.gugu.data.model.my_task.RewardCodeInfo;
import com.evneren.gugu.data.model.my_task.SpecialTaskVal;
import com.evneren.gugu.data.model.my_task.UserNewTaskInfo;
import com.evneren.gugu.data.remote.api.MyTaskApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;

/**
 * 我的任务仓库
 */
public class MyTaskRepository extends ResponseRepository<MyTaskApi> {

    public MyTaskRepository(MyTaskApi api) {
        super(api);
    }

    /**
     * The fixed 2 is sent as the only argument.
     */
    public Observable<UserNewTaskInfo> GetMyTaskRequest(){//获取新手任务
        return api.GetMyTask(2)
                .compose(ResponseRepository.<UserNewTaskInfo>unwrap())
                .compose(ResponseRepository.<UserNewTaskInfo>process());
    }

    /**
     * 特殊任务数据请求
     */
    public Observable<SpecialTaskVal> GetSpecialTaskRequest() {
        return api.GetUserTaskList()
                .compose(ResponseRepository.<SpecialTaskVal>unwrap())
                .compose(ResponseRepository.<SpecialTaskVal>process());
    }

    /**
     * 接取任务
     */
    public Observable<Object> TaskReceiveRequest(String taskId){
        // Sends the task id along with a fixed 2 as the second argument.
        return api.TaskReceive(taskId,2)
                .compose(ResponseRepository.<Object>unwrap())
                .compose(ResponseRepository.<Object>process());
    }

    /**
     * 完成任务并领奖
     */
    public Observable<Object> GainTaskReward(String taskId){
        // Takes only the task id, and the result is typed as a plain Object.
        return api.GainTaskReward(taskId)
                .compose(ResponseRepository.<Object>unwrap())
                .compose(ResponseRepository.<Object>process());
    }

    public Observable<InviteResultVal> MyInviteTask(){
        return api.MyInviteTask()
                .compose(ResponseRepository.<InviteResultVal>unwrap())
                .compose(ResponseRepository.<InviteResultVal>process());
    }

    public Observable<InviteInfo> myInviteTaskNew(){
        return api.myInviteTaskNew()
                .compose(ResponseRepository.<InviteInfo>unwrap())
                .compose(ResponseRepository.<InviteInfo>process());
    }

    /**
     * 打开宝箱
     */
    public Observable<OpenBosVal> OpenBox(){
        return api.OpenBox()
                .compose(ResponseRepository.<OpenBosVal>unwrap())
                .compose(ResponseRepository.<OpenBosVal>process());
    }

    /**
     * Looks up a single code; the code string is sent as given.
     */
    public Observable<RewardCodeInfo> getRedeemCodeInfo(String code) {
        return api.getRedeemCodeInfo(code)
                .compose(ResponseRepository.<RewardCodeInfo>unwrap())
                .compose(ResponseRepository.<RewardCodeInfo>process());
    }

    /**
     * Sends both code strings unchanged, with no null or empty handling.
     */
    public Observable<RewardCodeBoxInfo> submitRedeemcode(String code, String code2){
        return api.submitRedeemcode(code, code2)
                .compose(ResponseRepository.<RewardCodeBoxInfo>unwrap())
                .compose(ResponseRepository.<RewardCodeBoxInfo>process());
    }

}
