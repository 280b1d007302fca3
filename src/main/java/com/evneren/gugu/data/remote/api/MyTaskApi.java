/*
 * Declares Retrofit endpoints for user tasks: the newcomer task list and reward claims, opening
 * the newcomer box, invite tasks and the newer invite summary, redeeming an inviter's code, and
 * star tasks with their reward claims. Each returns an RxJava Observable that sends the request
 * when subscribed.
 */
package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.invite.InviteInfo;
import com.evneren.gugu.data.model.my_task.InviteResultVal;
import com.evneren.gugu.data.model.my_task.OpenBosVal;
import com.evneren.gugu.data.model.my_task.RewardCodeBoxInfo;
import com.evneren.gugu.data.model.my_task.RewardCodeInfo;
import com.evneren.gugu.data.model.my_task.SpecialTaskVal;
import com.evneren.gugu.data.model.my_task.UserNewTaskInfo;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * GetMyTask and TaskReceive both carry a version number, and TaskReceive claims by type_id through
 * a GET rather than a form POST. getRedeemCodeInfo and submitRedeemcode both send the inviter as
 * obj_id, with the submit adding redeem_code. GainTaskReward claims a star task by task_id.
 */
public interface MyTaskApi {

    //获取现在新人单人任务详情列表
    @GET("?m=Api&c=Task&a=my_task")
    Observable<ResponseWrapper<UserNewTaskInfo>> GetMyTask(@Query("version") int version);

    //领取任务/奖励
    @GET("?m=Api&c=Task&a=task_receive")
    Observable<ResponseWrapper<Object>> TaskReceive(@Query("type_id") String id, @Query("version") int version);

    //开启系统新人宝箱
    @GET("?m=Api&c=Task&a=open_box")
    Observable<ResponseWrapper<OpenBosVal>> OpenBox();

    //我的邀请任务列表
    @GET("?m=Api&c=Task&a=my_invite_task")
    Observable<ResponseWrapper<InviteResultVal>> MyInviteTask();

    /**
     * 获取邀请码界面信息
     */
    @GET("?m=Api&c=Task&a=get_redeem_code_info")
    Observable<ResponseWrapper<RewardCodeInfo>> getRedeemCodeInfo(@Query("obj_id") String inviterId);

    /**
     * 提交邀请码
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Task&a=submit_redeem_code")
    Observable<ResponseWrapper<RewardCodeBoxInfo>> submitRedeemcode(@Field("obj_id") String inviterId, @Field("redeem_code") String redeemCode);


    // ========新的我的邀请接口=========

    /**
     * 获取我的推广信息
     */
    @GET("?m=Api&c=Task&a=my_invite_task_new")
    Observable<AutoResponseWrapper<InviteInfo>> myInviteTaskNew();


    // =========星星任务========
    /**
     * 获取星星任务列表
     */
    @GET("?m=Api&c=SpecialTask&a=get_use_task_list")
    Observable<ResponseWrapper<SpecialTaskVal>> GetUserTaskList();

    /**
     * 获取星星任务点领取
     */
    @FormUrlEncoded
    @POST("?m=Api&c=SpecialTask&a=gain_task_reward")
    Observable<ResponseWrapper<Object>> GainTaskReward(@Field("task_id")String taskId);

}
