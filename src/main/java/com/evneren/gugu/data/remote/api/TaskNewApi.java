/*
 * Declares the newbie-task and task-recommendation endpoints. Each returns a cold Observable; list
 * results come in AutoResponseWrapper and the recommended work list in ResponseWrapper.
 */
package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.task_new.TaskNewList;
import com.evneren.gugu.data.model.task_new.TaskRecommendActionInfo;
import com.evneren.gugu.data.model.task_new.TaskRecommnedInfo;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TaskNewApi {

    /**
     * five_start_task is a primitive int and is always added to the query string.
     */
    @GET("?m=Api&c=Newbie&a=get_newbie_task_list_new")
    Observable<AutoResponseWrapper<List<TaskNewList>>> getMyTaskNew(@Query("five_start_task") int five_start_task);

    @GET("?m=Api&c=Task&a=get_recommend_work_list")
    Observable<ResponseWrapper<TaskRecommnedInfo>> getRecommendWorkList(@Query("type") int type);

    @GET("?m=Api&c=Task&a=get_task_recommend_action_info")
    Observable<AutoResponseWrapper<List<TaskRecommendActionInfo>>> getTaskRecommendActionInfo();
}
