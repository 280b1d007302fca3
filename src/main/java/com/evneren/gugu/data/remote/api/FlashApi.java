/*
 * Declares the Retrofit endpoints of the ComicMotion server module, which serve motion resources
 * and music and save a comic's motion data. Lookup narrows step by step: the type list, then
 * packages for a category id, then resources for a category and package pair, then one resource by
 * res_id. The music calls use the same category and package pairing.
 */
package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.menu.ResourceFlashInfo;
import com.evneren.gugu.data.model.menu.ResourceFlashMusicInfo;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FlashApi {
    @GET("?m=Api&c=ComicMotion&a=get_type_list")
    Observable<AutoResponseWrapper<List<MenuClassify>>> getTypeList();

    @GET("?m=Api&c=ComicMotion&a=get_type_son_list")
    Observable<AutoResponseWrapper<List<ResourcePackageInfo>>> getTypeSonList(@Query("category_id") String categoryId);

    @FormUrlEncoded
    @POST("?m=Api&c=ComicMotion&a=get_res_list_by_type")
    Observable<AutoResponseWrapper<List<ResourceInfo>>> getResListByType(@Field("category_id") String categoryId,
                                                                         @Field("package_id") String packageId);

    @FormUrlEncoded
    @POST("?m=Api&c=ComicMotion&a=get_res_info")
    Observable<ResponseWrapper<ResourceFlashInfo>> getResInfo(@Field("res_id") String resId);

    /**
     * The Java parameters flash and comic are posted as motion_json and comic_json. Both are plain
     * strings, so any serialization happens before the call, and the reply is left untyped as
     * Object.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=ComicMotion&a=save_comic_motion")
    Observable<ResponseWrapper<Object>> saveComicMotion(@Field("comic_id") String comicId, @Field("motion_json") String flash, @Field("comic_json") String comic);


    //音乐
    @FormUrlEncoded
    @POST("?m=Api&c=ComicMotion&a=get_music_package_list")
    Observable<AutoResponseWrapper<List<ResourcePackageInfo>>> getMusicPackageList(@Field("category_id") String categoryId);

    @FormUrlEncoded
    @POST("?m=Api&c=ComicMotion&a=get_music_list_by_type")
    Observable<AutoResponseWrapper<List<ResourceFlashMusicInfo>>> getMusicList(@Field("category_id") String categoryId, @Field("package_id") String packageId);
}
