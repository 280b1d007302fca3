/*
 * Exposes three task endpoints of TaskNewApi as RxJava streams, each passing the API result
 * through the base class's unwrap and then process with no further mapping.
 */
package com.evneren.gugu.data.repository;

import com.evneren.gugu.data.model.task_new.TaskNewList;
import com.evneren.gugu.data.model.task_new.TaskRecommendActionInfo;
import com.evneren.gugu.data.model.task_new.TaskRecommnedInfo;
import com.evneren.gugu.data.remote.api.TaskNewApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;

import java.util.List;

public class TaskNewRepository extends ResponseRepository<TaskNewApi> {
    TaskNewRepository(TaskNewApi api) {
        super(api);
    }

    public Observable<List<TaskNewList>> getMyTaskNew() {
        // Always sends 0 as the only argument; callers cannot choose another value.
        return api.getMyTaskNew(0)
                .compose(this.<List<TaskNewList>>unwrap())
                .compose(ResponseRepository.<List<TaskNewList>>process());
    }

    public Observable<TaskRecommnedInfo> getRecommendWorkList(int page) {
        // Only the page number is sent, with no page size.
        return api.getRecommendWorkList(page)
                .compose(this.<TaskRecommnedInfo>unwrap())
                .compose(ResponseRepository.<TaskRecommnedInfo>process());
    }

    public Observable<List<TaskRecommendActionInfo>> getTaskRecommentActionInfo() {
        return api.getTaskRecommendActionInfo()
                .compose(this.<List<TaskRecommendActionInfo>>unwrap())
                .compose(ResponseRepository.<List<TaskRecommendActionInfo>>process());
    }
}
