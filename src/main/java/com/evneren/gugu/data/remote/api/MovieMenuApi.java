/*
 * Declares Retrofit endpoints that feed the resource pickers. Resources are browsed from a
 * category to its columns, then to a column's packages, a package's resources and one resource's
 * atom info. Sound effects go from a type to its categories, then to a category's packages and to
 * the sounds listed by type, category and column. Users' saved resource templates can be listed
 * per category and deleted. Paged calls take page and pagesize, and every response except the
 * template list arrives as a raw JsonElement for the caller to parse.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.menu.TemplateResourceList;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Java parameter names do not always match the query keys. listSoundCategory and
 * listSoundResourceByPackage send their int category argument as type, and in the latter
 * category_id is a separate String. Resource categories are int in the column, package and
 * template calls, but the sound package call takes its category as a String. findResourceAtom
 * sends both res_id and resatom_id. deleteTemplateResource is the only form-encoded POST here.
 */
public interface MovieMenuApi {
    /**
     * 资源菜单: 获取版权方栏目列表
     */
    @GET("?m=Api&c=GameResource&a=get_resource_column_list")
    Observable<ResponseWrapper<JsonElement>> listResourceColumnByCategory(
            @Query("category_id") int category
    );

    /**
     * 资源菜单: 根据栏目获取资源包列表
     */
    @GET("?m=Api&c=GameResource&a=get_resource_column_package_list")
    Observable<ResponseWrapper<JsonElement>> listResourcePackageByColumn(
            @Query("category_id") int category,
            @Query("column_id") String column,
            @Query("page") int page,
            @Query("pagesize") int pageSize
    );

    /**
     * 资源菜单: 根据资源包获取资源列表
     */
    @GET("?m=Api&c=GameResource&a=get_resource_package_res_list")
    Observable<ResponseWrapper<JsonElement>> listResourceByPackage(
            @Query("package_id") String pkg,
            @Query("page") int page,
            @Query("pagesize") int pageSize
    );

    /**
     * 资源菜单: 根据资源包获取资源树列表
     */
    @GET("?m=Api&c=GameResource&a=get_resource_resatom_info")
    Observable<ResponseWrapper<JsonElement>> findResourceAtom(
            @Query("res_id") String resId,
            @Query("resatom_id") String resatomId
    );

    /**
     * 模板资源库: 删除模板
     */
    @FormUrlEncoded
    @POST("?m=Api&c=GameResource&a=del_resource_template")
    Observable<ResponseWrapper<JsonElement>> deleteTemplateResource(
            @Field("template_id") String id
    );

    /**
     * 模板资源库: 获取模板列表
     */
    @GET("?m=Api&c=GameResource&a=get_user_resource_template_list")
    Observable<ResponseWrapper<TemplateResourceList>> listTemplateResource(
            @Query("category_id") int category,
            @Query("page") int page,
            @Query("pagesize") int pageSize
    );

    /**
     * 音效菜单: 获取音效类别
     */
    @GET("?m=Api&c=CommonResource&a=get_sound_category_list")
    Observable<ResponseWrapper<JsonElement>> listSoundCategory(
            @Query("type") int category
    );

    /**
     * 音效菜单: 获取音效资源包列表
     */
    @GET("?m=Api&c=CommonResource&a=get_sound_category_package_list")
    Observable<ResponseWrapper<JsonElement>> listSoundPackageByCategory(
            @Query("category_id") String category
    );

    /**
     * 音效菜单: 获取音效列表
     */
    @GET("?m=Api&c=CommonResource&a=get_sound_package_res_list")
    Observable<ResponseWrapper<JsonElement>> listSoundResourceByPackage(
            @Query("type") int category,
            @Query("category_id") String categoryId,
            @Query("column_id") String columnId,
            @Query("page") int page,
            @Query("pagesize") int pageSize
    );

}
