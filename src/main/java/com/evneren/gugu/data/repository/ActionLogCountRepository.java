/*
 * Wraps ActionLogCountApi. Each method passes its arguments through unchanged, unwraps the data
 * from the ResponseWrapper, then applies the shared process transformer.
 */
package com.evneren.gugu.data.repository;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.remote.api.ActionLogCountApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;

/**
 * Stay time reports; callers only subscribe, the reply carries nothing they read.
 */
public class ActionLogCountRepository extends ResponseRepository<ActionLogCountApi> {

    public ActionLogCountRepository(ActionLogCountApi api) {
        super(api);
    }

    /**
     * Arguments are not converted, so stayTime must already be whole seconds, e.g. 90 for a stay
     * of a minute and a half.
     */
    public Observable<JsonElement> countWorkStayTime(int type, String worksId, String authorId, String groupId, int stayTime) {
        return api.countWorkStayTime(type, worksId, authorId, groupId, stayTime)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    /**
     * Runs the same unwrap and process chain as countWorkStayTime, with live_id and host_id in
     * place of the work fields.
     */
    public Observable<JsonElement> countLiveBroadCastStayTime(int type, String liveId, String hostId, int stayTime) {
        return api.countLiveBroadCastStayTime(type, liveId, hostId, stayTime)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }
}
