package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.common.CommonMenu;
import com.evneren.gugu.data.model.common.SelectArt;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Shared app endpoints. checkSwitch returns a raw JsonElement, so the caller reads the 0/1 flag
 * itself. filterContent is a form POST, which keeps long content out of the URL. getMenuList sends
 * its argument under "modules", plural.
 */
public interface CommonApi {
    /**
     * 获取菜单栏
     *
     * @param module 栏目
     * @return 菜单列表
     */
    @GET("?m=Api&c=App&a=get_menu_list")
    Observable<AutoResponseWrapper<List<CommonMenu>>> getMenuList(@Query("modules") String module);

    /**
     * 获取标签列表
     *
     * @return 标签列表
     */
    @GET("?m=Api&c=Share&a=get_tag_list")
    Observable<AutoResponseWrapper<List<Tag>>> getTags();

    /**
     * 获取VIP签约作品--作品列表(全部)
     *
     * @param type     作品类型 0：漫画 1：动画(H5小游戏)
     * @param page     当前页
     * @param pagesize 每页显示的总数
     * @return VIP签约作品列表
     */
    @GET("?m=Api&c=ShareObj&a=get_share_group_list")
    Observable<AutoResponseWrapper<List<SelectArt>>> getVipArtList(
            @Query("type") int type,
            @Query("page") int page,
            @Query("pagesize") int pagesize
    );

    /**
     * 查看删改开关
     *
     * @param switchType 0：动态 1：评论 2：私信
     * @return 0：关闭 1：开启
     */
    @GET("?m=Api&c=App&a=check_switch")
    Observable<ResponseWrapper<JsonElement>> checkSwitch(@Query("type") int switchType);

    /**
     * 敏感词过滤
     *
     * @param content 发布内容
     * @return 过滤后的内容
     */
    @FormUrlEncoded
    @POST("?m=Api&c=App&a=check_content")
    Observable<AutoResponseWrapper<String>> filterContent(@Field("content") String content);
}
