/*
 * Declares the GET endpoints behind the home screen and the creation page: comic group counts,
 * recommended sounds, creation homepage data, the home alert, per-module unread markers and beta
 * qualification.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.home.BetaConfig;
import com.evneren.gugu.data.model.home.HomeModuleUnreadBean;
import com.evneren.gugu.data.model.home.MyComicGroupCount;
import com.evneren.gugu.data.model.menu.SoundResource;
import com.evneren.gugu.data.model.pencil.PencilData;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HomeApi {

    /**
     * As an interface constant, it is implicitly public, static and final. That lets it serve as
     * the annotation value below and be referenced by other code.
     */
    String API_MY_COMIC_GROUP_COUNT = "?m=Api&c=Comic&a=myComicGroupCount";

    @GET(API_MY_COMIC_GROUP_COUNT)
    Observable<ResponseWrapper<MyComicGroupCount>> getMyComicGroupCount(@Query("version") int version);

    /**
     * 获取推荐音效列表
     */
    @GET("?m=Api&c=CommonResource&a=get_recommend_sound_list")
    Observable<AutoResponseWrapper<List<SoundResource>>> getRecommendSoundList(@Query("package_id") int packageId,
                                                                               @Query("page") int page,
                                                                               @Query("pagesize") int pageSize);

    /**
     * 获取铅笔统一数据
     */
    @GET("?m=Api&c=ComicCreate&a=create_comic_homepage")
    Observable<AutoResponseWrapper<PencilData>> getCreationHomepageData();

    /**
     * 获取首页弹窗
     */
    @GET("?m=Api&c=HomePage&a=get_home_page_alert")
    Observable<ResponseWrapper<JsonElement>> getHomepageAlert();

    /**
     * 铅笔社区分模块主动获取红点接口
     */
    @GET("?m=Api&c=App&a=get_module_unread")
    Observable<ResponseWrapper<HomeModuleUnreadBean>> getHomeModuleRedPoint(@Query("module_type") int moduleType);

    @GET("?m=Api&c=App&a=beta_qualification_info")
    Observable<ResponseWrapper<BetaConfig>> getBetaConfig();
}
