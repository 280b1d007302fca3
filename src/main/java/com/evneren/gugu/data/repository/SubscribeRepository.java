/*
 * Wraps the subscription endpoints of SubscribeApi in RxJava streams: each method calls one API
 * method and routes its result through the base class's unwrap and/or process transformers before
 * any local mapping. The three single-work subscribe methods and subscribeWorks also set the
 * user's have-subscribe-work flag in SettingsManagement once a response has passed process, so
 * that shared flag is written only on those paths; unsubscribing never clears it. Subscribe and
 * unsubscribe calls are narrowed to a Maybe holding the first response, while list and JSON calls
 * stay Observables.
 */
package com.evneren.gugu.data.repository;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.data.model.subscribe.DislikeReason;
import com.evneren.gugu.data.model.subscribe.RecommendInfo;
import com.evneren.gugu.data.model.subscribe.SubscribeArt;
import com.evneren.gugu.data.model.subscribe.SubscribeInfo;
import com.evneren.gugu.data.remote.api.SubscribeApi;
import com.evneren.lib.data.response.ResponseRepository;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods hold no state of their own beyond the inherited api; the constructor is package-private,
 * so instances are created from within this package.
 */
public class SubscribeRepository extends ResponseRepository<SubscribeApi> {
    SubscribeRepository(SubscribeApi api) {
        super(api);
    }

    public Observable<List<RecommendInfo>> getRecommendList() {
        return api.getRecommendList()
                .compose(unwrap())
                .compose(ResponseRepository.<List<RecommendInfo>>process());
    }

    /**
     * Sends type code 1 with the work id. The map sits after process, so the flag is written only
     * for responses that come out of process; firstElement then emits just the first of them, or
     * completes empty if none arrives.
     */
    public Maybe<ResponseWrapper<Object>> subscribeComic(String workId) {
        return api.subscribe(1, workId)
                .compose(ResponseRepository.process())
                .map(new Function<ResponseWrapper<Object>, ResponseWrapper<Object>>() {
                    @Override
                    public ResponseWrapper<Object> apply(ResponseWrapper<Object> objectResponseWrapper) {
                        SettingsManagement.user().setHaveSubscribeWork(true);
                        return objectResponseWrapper;
                    }
                })
                .firstElement();
    }

    /**
     * Same chain as subscribeComic, with type code 2.
     */
    public Maybe<ResponseWrapper<Object>> subscribeDrama(String workId) {
        return api.subscribe(2, workId)
                .compose(ResponseRepository.process())
                .map(new Function<ResponseWrapper<Object>, ResponseWrapper<Object>>() {
                    @Override
                    public ResponseWrapper<Object> apply(ResponseWrapper<Object> objectResponseWrapper) {
                        SettingsManagement.user().setHaveSubscribeWork(true);
                        return objectResponseWrapper;
                    }
                })
                .firstElement();
    }

    /**
     * Same chain as subscribeComic, with type code 3.
     */
    public Maybe<ResponseWrapper<Object>> subscribeMovie(String workId) {
        return api.subscribe(3, workId)
                .compose(ResponseRepository.process())
                .map(new Function<ResponseWrapper<Object>, ResponseWrapper<Object>>() {
                    @Override
                    public ResponseWrapper<Object> apply(ResponseWrapper<Object> objectResponseWrapper) {
                        SettingsManagement.user().setHaveSubscribeWork(true);
                        return objectResponseWrapper;
                    }
                })
                .firstElement();
    }

    /**
     * Unsubscribes with type code 1; unlike the subscribe methods it leaves the
     * have-subscribe-work flag untouched.
     */
    public Maybe<ResponseWrapper<Object>> unSubscribeComic(String workId) {
        return api.unSubscribe(1, workId)
                .compose(ResponseRepository.process())
                .firstElement();
    }

    /**
     * Type code 2, with no change to the stored flag.
     */
    public Maybe<ResponseWrapper<Object>> unSubscribeDrama(String workId) {
        return api.unSubscribe(2, workId)
                .compose(ResponseRepository.process())
                .firstElement();
    }

    /**
     * Type code 3, with no change to the stored flag.
     */
    public Maybe<ResponseWrapper<Object>> unSubscribeMovie(String workId) {
        return api.unSubscribe(3, workId)
                .compose(ResponseRepository.process())
                .firstElement();
    }

    public Observable<List<SubscribeArt>> subscribeActivities(int page) {
        // Requests pages of 30. The map runs between unwrap and process, so process sees the
        // flattened list: each SubscribeInfo contributes its art field in the original order, e.g.
        // three infos yield three arts, and an empty page yields an empty list.
        return api.getSubscribeActivities(page, 30)
                .compose(this.<List<SubscribeInfo>>unwrap())
                .map(new Function<List<SubscribeInfo>, List<SubscribeArt>>() {
                    @Override
                    public List<SubscribeArt> apply(List<SubscribeInfo> subscribeInfoList) {
                        List<SubscribeArt> result = new ArrayList<>();
                        for (SubscribeInfo info : subscribeInfoList) {
                            result.add(info.art);
                        }
                        return result;
                    }
                })
                .compose(ResponseRepository.<List<SubscribeArt>>process());
    }

    public Observable<List<Channel>> subscribeChannels(int page) {
        // Channel pages hold 20 items, unlike the 30 used for activities and groups.
        return api.getSubscribeChannels(page, 20)
                .compose(this.<List<Channel>>unwrap())
                .compose(ResponseRepository.<List<Channel>>process());
    }

    public Observable<List<DislikeReason>> getUnlikeSubscribeInfoList() {
        return api.getUnlikeSubscribeInfoList()
                .compose(this.<List<DislikeReason>>unwrap())
                .compose(ResponseRepository.<List<DislikeReason>>process());
    }

    /**
     * Emits the message text carried by the wrapper's error message object rather than any
     * payload; no unwrap step is applied before process.
     */
    public Observable<String> reportNotLikeSubscribeInfo(String md5Str, String reason, String otherReason, int taskId) {
        return api.reportNotLikeSubscribeInfo(md5Str, reason, otherReason, taskId)
                .compose(ResponseRepository.process())
                .map(new Function<ResponseWrapper<Object>, String>() {
                    @Override
                    public String apply(ResponseWrapper<Object> objectResponseWrapper) {
                        return objectResponseWrapper.getErrorMessage().getMessage();
                    }
                });
    }

    public Observable<List<SubscribeArt>> getSubscribeGroupList(int page) {
        return api.getSubscribeGroupList(page, 30)
                .compose(this.<List<SubscribeArt>>unwrap())
                .compose(ResponseRepository.<List<SubscribeArt>>process());
    }

    /**
     * serialIds is passed as a single string. After process, the have-subscribe-work flag is set
     * for each emitted element, just as in the single-work subscribe methods.
     */
    public Observable<JsonElement> subscribeWorks(String serialIds) {
        return api.subscribeWorks(serialIds)
                .compose(this.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process())
                .map(new Function<JsonElement, JsonElement>() {
                    @Override
                    public JsonElement apply(JsonElement jsonElement) {
                        SettingsManagement.user().setHaveSubscribeWork(true);
                        return jsonElement;
                    }
                });
    }

    /**
     * isLike is forwarded unchanged and no local mapping is applied.
     */
    public Observable<JsonElement> likeSerial(int isLike, String serialId) {
        return api.likeSerial(isLike, serialId)
                .compose(this.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }
}
