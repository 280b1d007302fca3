package com.evneren.gugu.data.repository;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.remote.api.BiApi;
import com.evneren.lib.data.response.ResponseRepository;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.Map;

public class BiRepository extends ResponseRepository<BiApi> {

    public BiRepository(BiApi api) {
        super(api);
    }

    /**
     * Emits one outcome per report: true when the server accepted the batch, false when it
     * answered with an error status. A failed request emits the error.
     */
    public Observable<Boolean> report(Map<String, String> params, Map<String, String> body) {
        return api.report(params, body)
                .map(new Function<ResponseWrapper<JsonElement>, Boolean>() {
                    @Override
                    public Boolean apply(ResponseWrapper<JsonElement> wrapper) {
                        return wrapper.isSuccess();
                    }
                });
    }
}
