/*
 * Declares the HTTP calls for creative resources as a Retrofit interface: cloud packages, columns,
 * storyboards, filters, fonts and colors, comic characters, sets, expressions and actions, suit
 * shop purchases and the search and base/part resource lists. Each relative URL is only a query
 * string whose m, c and a pairs pick the server action, drawn from the CloudPackage, Spdiy, Comic,
 * Giftpack and Qdiy controllers. Parameters are appended as query pairs or form fields. Replies
 * are parsed into ResponseWrapper or AutoResponseWrapper around the declared model, or kept as a
 * raw JsonElement. Each Observable sends its request only when subscribed.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.menu.BaseExpressionPackageInfo;
import com.evneren.gugu.data.model.menu.CharacterResource;
import com.evneren.gugu.data.model.menu.FontInfo;
import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.menu.QResourceInfo;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.model.menu.StoryboardResourceInfo;
import com.evneren.gugu.data.model.menu.SuitInfo;
import com.evneren.gugu.data.model.menu.SuitPackageInfo;
import com.evneren.gugu.data.model.menu.SuitPackagePriceInfo;
import com.evneren.gugu.data.model.menu.Wealth;
import com.evneren.gugu.data.model.shop.BuyAllInfo;
import com.evneren.gugu.data.model.shop.BuyAllPackageInfo;
import com.evneren.gugu.data.model.user.UserAsset;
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
 * Retrofit implements this at runtime. Because only the query string is given, every call shares
 * the base URL's path, and null String arguments are omitted from the request instead of being
 * sent empty.
 */
public interface MenuApi {

    //--------------------------------------------------------------------------------------------//
    //comic
    //--------------------------------------------------------------------------------------------//
    @FormUrlEncoded
    @POST("?m=Api&c=CloudPackage&a=category_package_list")
    Observable<AutoResponseWrapper<List<ResourcePackageInfo>>> listAllPackage(@Field("category_id") int pkgId, @Field("page") int page, @Field("pagesize") int pagesize, @Field("history_list") String history, @Field("sp_type") int packageType, @Field("block_size") int block_size);

    /**
     * overall_view takes the int passed as isUnlimitedBread, e.g. 1 is sent as overall_view=1;
     * category_id is an int here but a String in getSpCategoryColumn, and both reach the server as
     * the same decimal text.
     */
    @GET("?m=Api&c=CloudPackage&a=get_category_column")
    Observable<AutoResponseWrapper<List<MenuClassify>>> getCategoryColumn(@Query("category_id") int pkgId, @Query("overall_view") int isUnlimitedBread);

    /**
     * A form POST like listAllPackage, but keyed by column_id and without sp_type; history_list is
     * passed through as one opaque string.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=CloudPackage&a=column_package_list")
    Observable<AutoResponseWrapper<List<ResourcePackageInfo>>> listPackageByColumn(@Field("column_id") String columnID, @Field("page") int page, @Field("pagesize") int pagesize, @Field("history_list") String history, @Field("block_size") int block_size);

    /**
     * apro面板专用方法
     */
    @GET("?m=Api&c=CloudPackage&a=get_overall_view_list")
    Observable<AutoResponseWrapper<List<ResourceInfo>>> getARViewList(@Query("column_id") String columnID, @Query("page") int page, @Query("pagesize") int pagesize);

    /**
     * 获取分镜包列表
     */
    @GET("?m=Api&c=CloudPackage&a=get_storyboard_list")
    Observable<AutoResponseWrapper<List<ResourcePackageInfo>>> getStoryboardList();

    /**
     * 获取免费分镜列表
     */
    @GET("?m=Api&c=CloudPackage&a=get_storyboard_direction")
    Observable<AutoResponseWrapper<List<ResourceInfo<StoryboardResourceInfo>>>> getStoryboardDirection(@Query("package_id") String id);

    /**
     * The reply is a list of StoryboardResourceInfo directly, while getStoryboardDirection wraps
     * the same type in ResourceInfo.
     */
    @GET("?m=Api&c=CloudPackage&a=get_storyboard_info")
    Observable<AutoResponseWrapper<List<StoryboardResourceInfo>>> getStoryboardPackageByDirectionID(@Query("direction_id") String id);

    /**
     * 静态页面获取云打包商品信息
     */
    @GET("?m=Api&c=CloudPackage&a=package_info_static")
    Observable<AutoResponseWrapper<ResourcePackageInfo>> packageInfoStatic(@Query("cloud_package_id") String id, @Query("system") String systemType);

    /**
     * 获取画面效果分类 (type 1 to 4), optionally within a column
     */
    @GET("?m=Api&c=CloudPackage&a=get_tableau_list")
    Observable<AutoResponseWrapper<List<ResourcePackageInfo>>> getTableauList(@Query("column_id") String columnId, @Query("type") int type);

    /**
     * Only block_size is sent; the reply is a flat list of ResourceInfoAtom rather than packages.
     */
    @GET("?m=Api&c=CloudPackage&a=get_filter_list")
    Observable<AutoResponseWrapper<List<ResourceInfoAtom>>> listResourceByFilter(@Query("block_size") int block_size);

    /**
     * No arguments; the whole font list comes back in a single reply with no paging.
     */
    @GET("?m=Api&c=CloudPackage&a=get_font_list")
    Observable<AutoResponseWrapper<List<FontInfo>>> getFontList();

    /**
     * Colors come back as plain strings, so any parsing into color values is left to the caller.
     */
    @GET("?m=Api&c=CloudPackage&a=get_pure_color_list")
    Observable<AutoResponseWrapper<List<String>>> listPureColor();


    /**
     * Returns a single BuyAllInfo inside ResponseWrapper rather than a list; the call takes no
     * arguments.
     */
    @GET("?m=Api&c=CloudPackage&a=get_buy_all_package_block")
    Observable<ResponseWrapper<BuyAllInfo>> getBuyAllPackageStatus();

    /**
     * No arguments, like getBuyAllPackageStatus; the reply is parsed as BuyAllPackageInfo.
     */
    @GET("?m=Api&c=CloudPackage&a=get_buy_all_package_info_rmb")
    Observable<ResponseWrapper<BuyAllPackageInfo>> getBuyAllPackageInfo();


    //--------------------------------------------------------------------------------------------//
    //动漫本地(非云)打包
    //--------------------------------------------------------------------------------------------//

    /**
     * 获取旧动漫角色列表
     */
    @GET("?m=Api&c=Spdiy&a=character_list")
    Observable<ResponseWrapper<CharacterResource>> characterSpList();

    /**
     * 新动漫获取动作分类
     */
    @GET("?m=Api&c=Spdiy&a=get_category_column")
    Observable<AutoResponseWrapper<List<MenuClassify>>> getSpCategoryColumn(@Query("category_id") String pkgId);

    /**
     * 获取动漫新版本角色列表
     */
    @GET("?m=Api&c=Comic&a=character_list_new")
    Observable<ResponseWrapper<CharacterResource>> characterQpList(@Query("page") int page, @Query("pagesize") int pagesize);

    /**
     * 打包大类下小类的数据页面list
     */
    @GET("?m=Api&c=Spdiy&a=package_category_list_comic")
    Observable<AutoResponseWrapper<List<ResourcePackageInfo>>> packageCategoryListComic(@Query("category") String cate, @Query("sex") int sex, @Query("page") int page, @Query("pagesize") int pagesize);

    /**
     * 获取所有本地动漫套装
     */
    @GET("?m=Api&c=Spdiy&a=get_my_set_list")
    Observable<ResponseWrapper<JsonElement>> getMySetList(@Query("sex") int sex, @Query("category_id") int category_id, @Query("res_id") String res_id, @Query("page") int page, @Query("pagesize") int pagesize);

    /**
     * 获取动漫，动漫商店的本地动漫套装列表
     */
    @GET("?m=Api&c=Spdiy&a=get_my_set_list_shop")
    Observable<AutoResponseWrapper<List<ResourceInfo>>> getMySetListShop(@Query("sex") int sex, @Query("category_id") int category_id, @Query("res_id") String res_id, @Query("page") int page, @Query("pagesize") int pagesize);

    /**
     * 获取某套装subview包
     */
    @GET("?m=Api&c=Spdiy&a=get_my_set_package_list_comic")
    Observable<AutoResponseWrapper<List<ResourcePackageInfo>>> getMySetPackageListCharacter(@Query("set_id") String setId, @Query("sex") int sex, @Query("page") int page, @Query("pagesize") int pagesize);

    /**
     * 获取配饰个性化类型列表或商店下装给某个头花的套装子包
     */
    @GET("?m=Api&c=Spdiy&a=get_my_set_package_list_comic_hair")
    Observable<AutoResponseWrapper<List<ResourcePackageInfo>>> getMySetPackageListComicHair(@Query("res_id") String resourceId, @Query("sex") int sex, @Query("page") int page, @Query("pagesize") int pagesize);

    /**
     * 获取外加表情定义
     */
    @GET("?m=Api&c=Spdiy&a=get_base_phiz_package_list")
    Observable<ResponseWrapper<BaseExpressionPackageInfo>> listCharacterBaseExpression(@Query("res_id") String id);

    /**
     * 获取某角色表情集
     */
    @GET("?m=Api&c=Spdiy&a=get_phiz_package_list")
    Observable<AutoResponseWrapper<List<ResourcePackageInfo>>> listCharacterExpression(@Query("res_id") String id);

    /**
     * 获取打包的某些resourceId的resourceAtom列表
     */
    @GET("?m=Api&c=Spdiy&a=cloth_action_list")
    Observable<AutoResponseWrapper<List<ResourceInfoAtom>>> listCharacterAction(@Query("res_id") String id, @Query("page") int page, @Query("pagesize") int pagesize);

    /**
     * 根据packageId 拉去可用动作列表
     */
    @GET("?m=Api&c=Spdiy&a=cloth_action_list_by_package_id")
    Observable<AutoResponseWrapper<List<ResourceInfoAtom>>> listCharacterActionByPackageId(@Query("package_id") String packageId, @Query("page") int page, @Query("pagesize") int pagesize);

    /**
     * 从角色获取的套装信息
     * @param pkgId 商品id
     */
    @GET("?m=Api&c=Spdiy&a=get_set_title")
    Observable<ResponseWrapper<ResourcePackageInfo>> getSetTitle(@Query("category_id") String pkgId, @Query("res_id") String resourceId);

    //根据setid获取对应的包裹列表
    @GET("?m=Api&c=Spdiy&a=get_set_package_list")
    Observable<AutoResponseWrapper<List<ResourcePackageInfo>>> getSetPackageList(@Query("set_id") String setId, @Query("sex") int sex ,@Query("page") int page, @Query("pagesize") int pagesize);

    //获取动漫商店套装列表
    @GET("?m=Api&c=Giftpack&a=get_all_giftpack_suit_list")
    Observable<AutoResponseWrapper<List<SuitPackageInfo>>> getAllGiftpackSuitList(@Query("sex") int sex, @Query("page") int page, @Query("pagesize") int pagesize);

    //获取动漫套装商品详情
    @GET("?m=Api&c=Giftpack&a=get_spdiy_suit_price_info")
    Observable<AutoResponseWrapper<SuitPackagePriceInfo>> getSpdiySuitPriceInfo(@Query("suit_id") String suitId);

    //动漫商店购买接口
    @GET("?m=Api&c=Giftpack&a=buy_spdiy_suit")
    Observable<AutoResponseWrapper<Wealth>> buySpdiySuit(@Query("suit_id") String suitId);

    /**
     *动漫商店获取推荐套装
     */
    @GET("?m=Api&c=Giftpack&a=get_recommend_suit_list")
    Observable<AutoResponseWrapper<List<SuitInfo>>> getRecommendSuitList(@Query("sex") int sex, @Query("page") int page, @Query("pagesize") int pagesize);

    /**
     * 云服务打包支付
     */
    @GET("?m=Api&c=CloudPackage&a=buy_cloud_package")
    Observable<AutoResponseWrapper<UserAsset>> buyCloudPackage(@Query("package_id") String id);

    /**
    *删除新手提示tag
     */
    @GET("?m=Api&c=Spdiy&a=spdiy_remove_tag")
    Observable<ResponseWrapper<Object>> removeSpdiyFlagByNewTag(@Query("category") String category, @Query("package_id") String to_resource_id, @Query("version") int version);

    //--------------------------------------------------------------------------------------------//
    //qpic
    //--------------------------------------------------------------------------------------------//
    @GET("?m=Api&c=CloudPackage&a=search_package_new")
    Observable<ResponseWrapper<JsonElement>> searchCloudPackage(@Query("category_id") int categoryId, @Query("key_word") String keyWord);

    /**
     * Every value goes out as a query pair, e.g. sex 1, type 2, page 1 and pagesize 20 become
     * sex=1&type=2&page=1&pagesize=20 after action_res_id.
     */
    @GET("?m=Api&c=Qdiy&a=get_base_res_list")
    Observable<AutoResponseWrapper<List<QResourceInfo>>> getBaseResList(@Query("action_res_id") String action_res_id, @Query("sex") int sex, @Query("type") int type, @Query("page") int page, @Query("pagesize") int pagesize);

    /**
     * Filters part resources by base_res_id and a String category_id; the doubled spaces in the
     * signature have no effect on the request.
     */
    @GET("?m=Api&c=Qdiy&a=get_part_res_list")
    Observable<AutoResponseWrapper<List<QResourceInfo>>> getPartResList(@Query("base_res_id") String base_res_id , @Query("sex") int sex, @Query("category_id") String category_id,  @Query("page") int page, @Query("pagesize") int pagesize);


    //上传素材库apro数据专用接口
    @GET("?m=Api&c=Spdiy&a=get_my_column_package")
    Observable<AutoResponseWrapper<List<ResourcePackageInfo>>> getSpMyColumnPackage(@Query("column_id") String id, @Query("sex") int sex, @Query("page") int page, @Query("pagesize") int pagesize, @Query("page_size") int page_size);

}
