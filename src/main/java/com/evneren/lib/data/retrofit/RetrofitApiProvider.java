/*
 * Keeps one Retrofit instance and a map from each api interface to the proxy created for it.
 * setBaseApi rebuilds Retrofit and empties the map, and provideApi fills the map on demand. Both
 * methods synchronize on the provider, so a lookup never pairs a new Retrofit with proxies from
 * the old one.
 */
package com.evneren.lib.data.retrofit;

import android.support.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.evneren.lib.data.ApiProvider;
import com.evneren.lib.data.response.AutoResponseWrapper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit api interfaces against the configured base url; each interface is created
 * once per base url. Answers typed AutoResponseWrapper are read through its deserializer.
 */
public class RetrofitApiProvider implements ApiProvider {
    private final RetrofitConfig config;
    private final Map<Class<?>, Object> apis = new HashMap<>();
    private Retrofit retrofit;

    public RetrofitApiProvider(@NonNull RetrofitConfig config) {
        this.config = config;
        // The first Retrofit is built here, so provideApi works straight after construction.
        setBaseApi(config.baseUrl);
    }

    @Override
    public synchronized void setBaseApi(String baseApi) {
        // Retrofit.Builder throws IllegalArgumentException for a base url whose path does not end
        // in '/'. In that case the previous Retrofit and its proxies are kept.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseApi)
                .client(config.client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .registerTypeAdapter(AutoResponseWrapper.class, new AutoResponseWrapper.AutoResponseWrapperJsonDeserializer())
                        .create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // Proxies built against the old base url are dropped, so the next provideApi creates them
        // again from the new Retrofit.
        apis.clear();
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T provideApi(Class<T> api) {
        Object instance = apis.get(api);
        if (instance == null) {
            instance = retrofit.create(api);
            apis.put(api, instance);
        }
        // The stored value was created by retrofit.create for this same class, so the unchecked
        // cast matches.
        return (T) instance;
    }

    public static class RetrofitConfig {
        public final String baseUrl;
        public final OkHttpClient client;

        public RetrofitConfig(String baseUrl, OkHttpClient client) {
            this.baseUrl = baseUrl;
            this.client = client;
        }
    }
}
