package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.comic.ComicsEditObj;
import com.evneren.gugu.data.model.creation.CharacterPartBean;
import com.evneren.gugu.data.model.creation.ChatStyle;
import com.evneren.gugu.data.model.creation.QChangeFaceBean;
import com.evneren.gugu.data.model.creation.QCharacterPartBean;
import com.evneren.gugu.data.model.works.CheckWorksPayPublishStatus;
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
 * Character is fully qualified in createQCharacter to avoid a clash with java.lang.Character.
 * comicEdit creates a comic when id is 0 and edits that comic otherwise. isFree is an Integer, so
 * null drops is_free, while the int fields state, blockCount and comicType are always sent.
 * comicEditCoverAndTitle posts to the same comic_edit action with only id, title and title_image.
 * In the Q-diy calls gender is 1 for male and 0 for female. Wire names differ from parameter
 * names: body_id goes as base_res_id and action_id as res_ids, and in changeQCharacterPart symbol
 * goes as part_res_id. getQDIYBaseList passes sex and is_old as strings. getChatStyleList pages
 * through a form POST rather than query parameters.
 */
public interface CreationApi {
    /**
     * 创建Q版角色
     *
     * @param name       角色名字
     * @param titleThumb 封面URL
     * @param jsonData   角色各部位json数据
     * @param sex        性别
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Comic&a=character_add")
    Observable<ResponseWrapper<com.evneren.gugu.data.model.clothing.Character>> createQCharacter(
            @Field("name") String name, @Field("title_thumb") String titleThumb, @Field("json_data") String jsonData, @Field("sex") int sex);

    /**
     * 编辑漫画, 漫画
     *
     * @param id         参数为0时，创建漫画，新漫画Id将装载在返回信息中。 参数有值时，编辑该ID的漫画。
     * @param title      漫画标题
     * @param dataJson   JSON格式的：漫画所有数据
     * @param fontFace   字体
     * @param titleImage 封面
     * @param groupId    分组id
     * @param version    版本
     * @param state      状态
     * @param blockCount 漫画页数
     * @param intro      简介
     * @param comicType  漫画类型
     * @param isFree     1：免费，0：收费
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Comic&a=comic_edit")
    Observable<ResponseWrapper<ComicsEditObj>> comicEdit(
            @Field("id") String id, @Field("title") String title,
            @Field("data_json") String dataJson, @Field("font_face") String fontFace,
            @Field("title_image") String titleImage, @Field("group_id") String groupId,
            @Field("version") String version, @Field("state") int state,
            @Field("block_count") int blockCount, @Field("intro") String intro,
            @Field("comic_type") int comicType, @Field("is_free") Integer isFree
    );

    /**
     * 编辑漫画, 封面和标题
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Comic&a=comic_edit")
    Observable<ResponseWrapper<ComicsEditObj>> comicEditCoverAndTitle(
            @Field("id") String id, @Field("title") String title,
            @Field("title_image") String titleImage
    );

    /**
     * 检查作品是否可以付费发布
     *
     * @param singleId   作品id
     * @param singleType 作品类型
     * @param blockCount 页数
     */
    @GET("?m=Api&c=CreationPay&a=check_can_pay")
    Observable<ResponseWrapper<CheckWorksPayPublishStatus>> checkComicPayPublishStatus(
            @Query("single_id") String singleId,
            @Query("single_type") int singleType,
            @Query("block_count") int blockCount
    );
    
    /**
     * 切换q版身体部位
     *
     * @param body_id     整体身体部位的ID
     * @param gender      性别 1 男 0女
     * @param action_id   动作ID
     */
    @GET("?m=Api&c=Qdiy&a=get_action_res_info")
    Observable<AutoResponseWrapper<List<QCharacterPartBean>>> changeQCharacterBody(
            @Query("base_res_id") String body_id,
            @Query("sex") int gender,
            @Query("res_ids") String action_id
    );


    /**
     * 切换q版部位
     *
     * @param partId  部位ID,模型的编号
     * @param gender  性别 1 男 0女
     * @param symbol  部位类型标识
     */
    @GET("?m=Api&c=Qdiy&a=get_part_res_info")
    Observable<AutoResponseWrapper<List<QCharacterPartBean>>> changeQCharacterPart(
            @Query("base_res_id") String partId,
            @Query("sex") int gender,
            @Query("part_res_id") String symbol
    );

    /**
     * 切换表情
     *
     * @param expressionId 整体身体部位的ID
     * @param gender       性别
     * @param resId        部位类型标识
     */
    @GET("?m=Api&c=Qdiy&a=get_base_res_info")
    Observable<ResponseWrapper<QChangeFaceBean>> changeQCharacterFace(
            @Query("base_res_id") String expressionId,
            @Query("sex") int gender,
            @Query("res_ids") String resId
    );

    /**
     * 获取Q版角色整体身体部位的列表
     *
     * @param resIds  部位id
     * @param gender  性别 1 男 0女
     * @param isOld   是否老版本
     */
    @GET("?m=Api&c=Qdiy&a=get_base_character")
    Observable<AutoResponseWrapper<List<QCharacterPartBean>>> getQDIYBaseList(
            @Query("res_ids") String resIds,
            @Query("sex") String gender,
            @Query("is_old") String isOld
    );

    /**
     * SP形象换装
     *
     * @param hairId   头发
     * @param faceId   脸型
     * @param phizId   表情
     * @param clothId  衣服
     */
    @GET("?m=Api&c=Spdiy&a=spdiy_init")
    Observable<AutoResponseWrapper<List<CharacterPartBean>>> getAllSpCharacterDirectionParts(
            @Query("res_hair_id") String hairId,
            @Query("res_face_id") String faceId,
            @Query("res_phiz_id") String phizId,
            @Query("res_cloth_id") String clothId
    );

    /**
     * 获取对话框样式列表
     *
     * @param page     当前页
     * @param pagesize 每页显示的总数
     */
    @FormUrlEncoded
    @POST("?m=Api&c=AdventureGame&a=get_pop_style_list")
    Observable<AutoResponseWrapper<List<ChatStyle>>> getChatStyleList(
            @Field("page") int page,
            @Field("pagesize") int pagesize
    );

    /**
     * SP形象动作
     *
     * @param clothId     服装ID
     */
    @GET("?m=Api&c=Spdiy&a=cloth_action_info")
    Observable<AutoResponseWrapper<List<CharacterPartBean>>> getClothActionInfo(@Query("res_cloth_id") String clothId);

    /**
     * Spdiy部位切换(包括脸型 头发 脸)礼包套装则单个部位不变
     *
     * @param packageId 礼包ID
     */
    @GET("?m=Api&c=Spdiy&a=package_part_info")
    Observable<AutoResponseWrapper<List<CharacterPartBean>>> getPackagePartInfo(@Query("package_id") String packageId);

    /**
     * SP形象套装换装
     *
     * @param suitId  套装ID
     * @param sex     性别
     */
    @GET("?m=Api&c=Giftpack&a=spdiy_suit_init_comic")
    Observable<AutoResponseWrapper<List<CharacterPartBean>>> suitSpCharacter(
            @Query("suit_id") String suitId, @Query("sex") int sex
    );
}
