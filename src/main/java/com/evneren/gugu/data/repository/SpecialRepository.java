/*
 * Fetches one SpecialInfo by id from SpecialApi through the inherited unwrap and process
 * transformers.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.home.section.SpecialInfo;
import com.evneren.gugu.data.remote.api.SpecialApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;

public class SpecialRepository extends ResponseRepository<SpecialApi> {
    public SpecialRepository(SpecialApi api) {
        super(api);
    }

    public Observable<SpecialInfo> getSpecialInfo(@NonNull String id) {
        // The id is forwarded unchanged; the stream emits the parsed SpecialInfo.
        return api.getSpecialInfo(id)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }
}
