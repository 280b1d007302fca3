/*
 * Builds the Retrofit config for the api. It creates an OkHttp client with fixed connect and read
 * timeouts and one interceptor that signs and tags each outgoing request.
 */
package com.evneren.gugu.data.remote;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.remote.secure.SecureUtil;
import com.evneren.lib.data.retrofit.RetrofitApiProvider;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The Retrofit setup of the app's api: every request carries the same headers as the old api
 * client (auth signature, version, sub version and channel).
 */
public class GuguRetrofitUtil {

    /**
     * Each call builds a new client and interceptor. channel and subVersionCode are captured once,
     * but the user token is read again on every request, so a token change applies without
     * rebuilding.
     */
    public static RetrofitApiProvider.RetrofitConfig newRetrofitConfig(String baseUrl, final String channel, final int subVersionCode) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // The signed string includes the query, e.g. path "/" and query
                        // "m=Api&c=Chat" give "/?m=Api&c=Chat". With no query only the path is
                        // signed. Form body fields never enter it, since getSignature receives
                        // null data.
                        String path = request.url().encodedPath()
                                + (request.url().encodedQuery() == null ? "" : "?" + request.url().encodedQuery());
                        String mAuth = "YOUR_APP_KEY" + ":" + SettingsManagement.getUserToken() + ":"
                                + SecureUtil.getSignature(path, null);
                        // header() replaces any header of the same name rather than adding a
                        // second one. A null channel is sent as an empty value.
                        return chain.proceed(request.newBuilder()
                                .header("MAuthorization", mAuth)
                                .header("versioncode", "android_4.8.7")
                                .header("subcode", String.valueOf(subVersionCode))
                                .header("channel", channel == null ? "" : channel)
                                .build());
                    }
                })
                .build();
        return new RetrofitApiProvider.RetrofitConfig(baseUrl, client);
    }
}
