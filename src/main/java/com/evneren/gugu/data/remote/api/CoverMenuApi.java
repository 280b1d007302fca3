package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.cover.CoverHomepageData;
import com.evneren.gugu.data.model.cover.CoverHomepageTagList;
import com.evneren.gugu.data.model.cover.CoverTemplate;
import com.evneren.gugu.data.model.cover.menu.CoverFontList;
import com.evneren.gugu.data.model.cover.menu.CoverResourceInfo;
import com.evneren.gugu.data.model.cover.menu.CoverResourceList;
import com.evneren.gugu.data.model.cover.menu.CoverResourcePackage;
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
 * Cover editor endpoints. On listPackegeByBackground, a coverId of 0 returns all background
 * packages and any other id returns only free ones. Most list calls count pages from 1. A null
 * tagId on listPackegeByDecoration drops the tag_id parameter. deleteTemplet is a GET, unlike the
 * purchase and save calls, which are form POSTs. buyResource takes type 2 for a font or 4 for a
 * decoration, with objId naming the font package or item. In saveTemplate several Java names
 * differ from the wire fields: cover becomes title_img, content json_data, ids cate_res_id_list,
 * resIds decoration_ids and favoriteId filter_id. Keep these pairs together when reordering. ids,
 * fontIds and resIds are each comma-joined lists.
 */
public interface CoverMenuApi {
    /**
     * 获取封面首页tag列表
     */
    @GET("?m=Api&c=CoverEditor&a=get_cover_tag_list")
    Observable<ResponseWrapper<CoverHomepageTagList>> getCoverTagList();

    /**
     * 获取封面首页列表
     */
    @GET("?m=Api&c=CoverEditor&a=get_cover_list")
    Observable<ResponseWrapper<CoverHomepageData>> getCoverList(
            @Query("tag_id") int tagId, @Query("type") int type,
            @Query("page") int page, @Query("pagesize") int pagesize
    );
    /**
     * 我制作的封面列表
     *
     * @param type 类型 0：漫画 1：动画(H5小游戏)
     * @param page 当前页
     * @param pagesize 每页显示的总数
     */
    @GET("?m=Api&c=CoverEditor&a=get_my_list")
    Observable<AutoResponseWrapper<List<CoverTemplate>>> getMyCoverList(
            @Query("type") int type,
            @Query("page") int page,
            @Query("pagesize") int pagesize
    );

    /**
     * 已购买的封面列表
     *
     * @param type 类型 0：漫画 1：动画(H5小游戏)
     * @param page 当前页
     * @param pagesize 每页显示的总数
     */
    @GET("?m=Api&c=CoverEditor&a=get_buys_list")
    Observable<AutoResponseWrapper<List<CoverTemplate>>> getBoughtCoverList(
            @Query("type") int type,
            @Query("page") int page,
            @Query("pagesize") int pagesize
    );

    /**
     * 删除封面模板
     *
     * @param coverId  封面ID
     */
    @GET("?m=Api&c=CoverEditor&a=delete_cover")
    Observable<ResponseWrapper<Object>> deleteTemplet(@Query("cover_id") String coverId);

    /**
     * 获取背景素材包列表
     *
     * @param coverId    封面id 为0显示全部，有值显示免费
     * @param page       当前页，从1开始
     * @param pagesize   每页显示的总数
     */
    @GET("?m=Api&c=CoverEditor&a=get_cover_background_packege_list")
    Observable<ResponseWrapper<CoverResourceList<CoverResourcePackage>>> listPackegeByBackground(
            @Query("cover_id") String coverId,
            @Query("page") int page,
            @Query("pagesize") int pagesize
    );

    /**
     * 根据背景素材id获取素材列表
     *
     * @param backgroundId 背景素材ID
     * @param page         当前页，从1开始
     * @param pagesize     每页显示的总数
     */
    @GET("?m=Api&c=CoverEditor&a=get_background_list")
    Observable<AutoResponseWrapper<List<CoverResourceInfo>>> listResourceByBackground(
            @Query("background_id") String backgroundId,
            @Query("page") int page,
            @Query("pagesize") int pagesize
    );

    /**
     * 获取装饰物素材包列表
     *
     * @param tagId    标签ID 可为空
     * @param page     当前页
     * @param pagesize 每页显示的总数
     */
    @GET("?m=Api&c=CoverEditor&a=get_cover_decoration_packege_list")
    Observable<ResponseWrapper<CoverResourceList<CoverResourcePackage>>> listPackegeByDecoration(
            @Query("tag_id") String tagId,
            @Query("page") int page,
            @Query("pagesize") int pagesize
    );

    /**
     * 获取商品素材包下商品列表
     *
     * @param decorationId  装饰物ID
     * @param page          当前页,从1开始
     * @param pagesize      每页显示的总数
     */
    @GET("?m=Api&c=CoverEditor&a=get_decoration_list")
    Observable<AutoResponseWrapper<List<CoverResourceInfo>>> listResourceByDecoration(
            @Query("decoration_id") String decorationId,
            @Query("page") int page,
            @Query("pagesize") int pagesize
    );

    /**
     * 查看由装饰物封面拥有的分类
     *
     * @param coverId  封面ID
     * @param page     当前页，从1开始
     * @param pagesize 每页显示的总数
     */
    @GET("?m=Api&c=CoverEditor&a=get_decoration_category_list")
    Observable<AutoResponseWrapper<List<Tag>>> listTagByDecoration(
            @Query("cover_id") String coverId,
            @Query("page") int page,
            @Query("pagesize") int pagesize
    );

    /**
     * 获取可用字体列表
     *
     * @param page       当前页
     * @param pagesize   每页显示的总数
     */
    @GET("?m=Api&c=CoverEditor&a=get_cover_font_list")
    Observable<ResponseWrapper<CoverFontList>> listFontFamily(
            @Query("page") int page,
            @Query("pagesize") int pagesize
    );

    /**
     * 购买或开通封面
     *
     * @param coverId 封面ID
     */
    @FormUrlEncoded
    @POST("?m=Api&c=CoverEditor&a=buy_cover")
    Observable<ResponseWrapper<Object>> buyCoverTemplet(@Field("cover_id") String coverId);

    /**
     * 购买字体或装饰物
     *
     * @param type  购买类别 2：字体 4：装饰物
     * @param objId 商品ID 字体包ID/商品ID
     */
    @FormUrlEncoded
    @POST("?m=Api&c=CoverEditor&a=buy_cover_resource")
    Observable<ResponseWrapper<Object>> buyResource(
            @Field("type") int type, @Field("obj_id") String objId
    );

    /**
     * 保存封面模板
     *
     * @param templetType 模板类别 0：漫画 1：动画
     * @param coverId     封面ID
     * @param title       封面名称
     * @param cover       封面图url
     * @param content     封面内容 JSON
     * @param bgId        背景图模板ID
     * @param ids         模板分类 多个以“,”隔开
     * @param fontIds     封面字体 IDS多个以“,”隔开
     * @param resIds      素材物ID 多个以“,”隔开
     * @param favoriteId  封面滤镜id
     */
    @FormUrlEncoded
    @POST("?m=Api&c=CoverEditor&a=save_cover")
    Observable<ResponseWrapper<Object>> saveTemplate(
            @Field("type") int templetType,
            @Field("cover_id") String coverId,
            @Field("title") String title,
            @Field("title_img") String cover,
            @Field("json_data") String content,
            @Field("background_id") String bgId,
            @Field("cate_res_id_list") String ids,
            @Field("font_ids") String fontIds,
            @Field("decoration_ids") String resIds,
            @Field("filter_id") String favoriteId
    );
}
