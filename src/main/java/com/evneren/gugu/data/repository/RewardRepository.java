/*
 * Wraps the reward endpoints of RewardApi as RxJava Observables. Each method makes one call on the
 * api given to the superclass constructor and composes the inherited unwrap and process
 * transformers onto it. The permission check then turns the emitted status number into a Boolean.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.model.reward.RewardQuestionInfo;
import com.evneren.gugu.data.remote.api.RewardApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class RewardRepository extends ResponseRepository<RewardApi> {
    public RewardRepository(RewardApi api) {
        super(api);
    }

    /**
     * unwrap gets the key "question" and an anonymous TypeToken subclass; the subclass keeps the
     * generic type RewardQuestionInfo at run time, as Gson needs, so the stream emits that type.
     */
    public Observable<RewardQuestionInfo> getRewardQuestionByArtInfo(int artType, String artId) {
        return api.getRewardQuestionByArtInfo(artType, artId)
                .compose(ResponseRepository.unwrap("question", new TypeToken<RewardQuestionInfo>() {
                }))
                .compose(ResponseRepository.process());
    }

    public Observable<JsonElement> replayRewardAnswer(@NonNull String answer, @NonNull String rid, @Nullable String sid, @Nullable String remark) {
        // The empty string in the third api argument is where replayRewardAnswerReplay passes
        // rpId. Null sid and remark are sent as empty strings, and the api takes remark before
        // sid, the reverse of this method's parameter order.
        return api.replayRewardAnswer(answer, rid, "", remark == null ? "" : remark, sid == null ? "" : sid)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable<JsonElement> replayRewardAnswerReplay(@NonNull String answer, @NonNull String rpId, @NonNull String rid, @Nullable String sid, @Nullable String remark) {
        // Same api call as replayRewardAnswer, with rpId filling the third argument instead of an
        // empty string.
        return api.replayRewardAnswer(answer, rid, rpId, remark == null ? "" : remark, sid == null ? "" : sid)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable<Boolean> isRewardPermissionOpen() {
        return api.getRewardPermission()
                .compose(ResponseRepository.unwrap("status", new TypeToken<Integer>() {
                }))
                .compose(ResponseRepository.process())
                .map(new Function<Integer, Boolean>() {
                    @Override
                    public Boolean apply(Integer integer) {
                        // Only a status of exactly 1 maps to true; 0, 2 or any other value gives
                        // false. A null status would throw NullPointerException when unboxed and
                        // fail the stream.
                        return integer == 1;
                    }
                });
    }
}
