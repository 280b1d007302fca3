/*
 * Creates ApiProvider instances backed by Retrofit, building each one from the RetrofitConfig
 * passed to the constructor.
 */
package com.evneren.lib.data.retrofit;

import android.support.annotation.NonNull;

import com.evneren.lib.data.ApiProvider;
import com.evneren.lib.data.ApiProviderFactory;

public class RetrofitApiProviderFactory implements ApiProviderFactory {

    private RetrofitApiProvider.RetrofitConfig config;
    public RetrofitApiProviderFactory(@NonNull RetrofitApiProvider.RetrofitConfig config) {
        this.config = config;
    }

    @Override
    public ApiProvider createApiProvider(){
        // Every call returns a new provider, and all of them share the one config object.
        return new RetrofitApiProvider(config);
    }
}
