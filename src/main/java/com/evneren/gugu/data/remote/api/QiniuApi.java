/*
 * Calls used around Qiniu storage. The app backend grants upload tokens, either by action or for
 * video, and deletes a stored file by its key. The three analyzer methods fetch politician, sexy
 * and terror analysis results.
 */
package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.component.qiniu.model.PoliticianInfo;
import com.evneren.gugu.data.component.qiniu.model.SexyInfo;
import com.evneren.gugu.data.component.qiniu.model.TerrorInfo;
import com.evneren.gugu.data.remote.model.QiniuResponseWrapper;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface QiniuApi {


    @FormUrlEncoded
    @POST("?m=Api&c=App&a=qiniu_grant_token")
    Observable<AutoResponseWrapper<String>> getToken(@Field("action") String action);

    @FormUrlEncoded
    @POST("?m=Api&c=App&a=qiniu_delete_file")
    Observable<ResponseWrapper<Object>> deleteFile(@Field("key") String key);

    @GET("?m=Api&c=App&a=qiniu_video_token")
    Observable<AutoResponseWrapper<String>> getTokenByVideo();

    @GET
    Observable<QiniuResponseWrapper<PoliticianInfo>> analyzerPolitician(@Url String id);

    @GET
    Observable<QiniuResponseWrapper<SexyInfo>> analyzerSexy(@Url String url);

    @GET
    Observable<QiniuResponseWrapper<TerrorInfo>> analyzerTerror(@Url String url);
}
