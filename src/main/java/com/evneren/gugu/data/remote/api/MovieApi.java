/*
 * Declares the Retrofit endpoints for drama series and their single episodes: listing, creating
 * and editing, sorting, deleting and sharing them, plus styles, tags, banners, gift ranks, likes,
 * comments and paid-publishing checks. Every path is a query string of m, c and a keys appended to
 * the Retrofit base URL, so the a value selects the server action. GET methods send their
 * arguments with @Query, and POST methods that take arguments are form-encoded with @Field. Each
 * call returns an RxJava Observable, which with Retrofit's RxJava adapter sends the request only
 * when subscribed. Endpoints typed JsonElement hand the raw Gson tree to the caller to parse.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.model.comic.RewardInfo;
import com.evneren.gugu.data.model.comic.RewardListData;
import com.evneren.gugu.data.model.comment.CommentDataWrapper;
import com.evneren.gugu.data.model.creation.ChatStyle;
import com.evneren.gugu.data.model.drama.PlaysBannerEnvelope;
import com.evneren.gugu.data.model.movie.Movie;
import com.evneren.gugu.data.model.movie.MovieSerial;
import com.evneren.gugu.data.model.tag.MovieTagEnvelope;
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

public interface MovieApi {
    // ===============================
    //
    //  剧
    //
    // ===============================

    // 获取剧分组信息(创建或编辑剧集)
    @GET("?m=Api&c=AdventureGame&a=get_game_group_info")
    Observable<ResponseWrapper<JsonElement>> getMovieSerialInfo( @Query("group_id") String groupId, @Query("is_outside") String isOutside);

    // 删除剧分组
    @FormUrlEncoded
    @POST("?m=Api&c=AdventureGame&a=delele_game_group")
    Observable<ResponseWrapper<JsonElement>> delMovieSerials(@Field("group_id") String groupId);

    // 获取我的剧列表(get_my_game_group_list)
    @GET("?m=Api&c=AdventureGame&a=get_my_game_group_list")
    Observable<ResponseWrapper<JsonElement>> getMyMovieSerialsList(@Query("page") int page, @Query("pagesize") int pagesize);

    // 获取新剧列表(get_new_game_group_list)
    @GET("?m=Api&c=AdventureGame&a=get_new_game_group_list")
    Observable<AutoResponseWrapper<List<ArtSerialInfo>>> getNewestMovieSerialsList(@Query("last_id") String id, @Query("last_scores") String lastScores, @Query("page") int page, @Query("pagesize") int pagesize);

    // 获取推荐剧列表(get_rec_game_group_list)
    @GET("?m=Api&c=AdventureGame&a=get_rec_game_group_list")
    Observable<AutoResponseWrapper<List<ArtSerialInfo>>> getRecommendMovieSerialsList(@Query("page") int page, @Query("pagesize") int pagesize);

    // 获取热门剧列表(get_hot_game_group_list)
    @GET("?m=Api&c=AdventureGame&a=get_hot_game_group_list")
    Observable<AutoResponseWrapper<List<ArtSerialInfo>>> getHotMovieSerialsList(@Query("page") int page, @Query("pagesize") int pagesize);

    // 获取某一标签分组列表(get_category_game_group_list)
    @GET("?m=Api&c=AdventureGame&a=get_category_game_group_list")
    Observable<AutoResponseWrapper<List<ArtSerialInfo>>> getMovieSerialsListByTag(@Query("tag_id") String tagId, @Query("page") int page, @Query("pagesize") int pagesize);

    // 分享剧分组
    @FormUrlEncoded
    @POST("?m=Api&c=AdventureGame&a=share_game_group")
    Observable<ResponseWrapper<JsonElement>> shareMovieSerials(@Field("group_id") String groupId);

    // 获取剧单集信息
    @GET("?m=Api&c=AdventureGame&a=get_game_single_info")
    Observable<ResponseWrapper<JsonElement>> getMovieSingleInfo(@Query("single_id") String singId);


    // 获取默认剧集设置
    @GET("?m=Api&c=AdventureGame&a=get_game_default_style")
    Observable<ResponseWrapper<JsonElement>> getDefaultStyle(@Query("group_id") String groupId);

    // 获取剧集风格列表
    @GET("?m=Api&c=AdventureGame&a=get_game_style_list")
    Observable<ResponseWrapper<JsonElement>> getStyleList(@Query("page") int page, @Query("pagesize") int pagesize);

    // 获取剧集风格信息
    @GET("?m=Api&c=AdventureGame&a=get_game_style_info")
    Observable<ResponseWrapper<JsonElement>> getStyleInfo(@Query("style_id") String styleId);

    // 编辑剧
    @FormUrlEncoded
    @POST("?m=Api&c=AdventureGame&a=edit_game_group")
    Observable<ResponseWrapper<MovieSerial>> editGameGroup(@Field("group_id") String groupId, @Field("title") String title,
                                                                @Field("title_image") String title_image,
                                                                @Field("music_url") String musicUrl,
                                                                @Field("cover_data_json") String coverData,
                                                                @Field("cover_motion_json") String coverMotion,
                                                                @Field("tags") String tags,
                                                                @Field("desc") String desc,
                                                                @Field("style_id") String styleId,
                                                                @Field("video_title") String videoTitle,
                                                                @Field("video_url") String videoUrl);


    // 获取剧单集列表
    @GET("?m=Api&c=AdventureGame&a=get_game_single_list")
    Observable<ResponseWrapper<JsonElement>> getArtItems(@Query("group_id") String groupId, @Query("page") int page, @Query("pagesize") int pagesize, @Query("is_outside") String isOutside, @Query("sort_type") String sortType);


    // 剧单集排序
    @FormUrlEncoded
    @POST("?m=Api&c=AdventureGame&a=sort_game_single")
    Observable<ResponseWrapper<JsonElement>> sortMovieSerials(@Field("single_ids") String ids, @Field("group_id") String groupId, @Field("sort_type") int sortType);

    // 删除剧单集
    @FormUrlEncoded
    @POST("?m=Api&c=AdventureGame&a=remove_game_single")
    Observable<ResponseWrapper<JsonElement>> removeMovieFromSerials(@Field("single_ids") String singleId, @Field("group_id") String groupId);

    // 编辑剧单集
    @FormUrlEncoded
    @POST("?m=Api&c=AdventureGame&a=edit_game_single")
    Observable<ResponseWrapper<Movie>> editGameSingle(@Field("group_id") String groupId, @Field("single_id") String singleId,
                                                            @Field("title") String title, @Field("title_image") String title_image,
                                                            @Field("music_url") String musicUrl, @Field("cover_data_json") String coverData,
                                                            @Field("cover_motion_json") String coverMotion,
                                                            @Field("style_id") String styleId, @Field("desc") String desc, @Field("data_json") String dataJson, @Field("is_public") int isPublic,
                                                            @Field("word_num") int wordNum,
                                                            @Field("scene_num") int sceneNum, @Field("event_num") int eventNum,
                                                            @Field("has_scene_chat") int hasSceneChat,
                                                            @Field("is_free") Integer pay_type);

    // 修改剧单集基本属性
    @FormUrlEncoded
    @POST("?m=Api&c=AdventureGame&a=edit_game_single")
    Observable<ResponseWrapper<Movie>> editGameSingleCover(@Field("single_id") String singleId,
                                                                 @Field("title_image") String title_image,
                                                                 @Field("music_url") String musicUrl,
                                                                 @Field("cover_motion_json") String coverMotion,
                                                                 @Field("style_id") String styleId);

    // 发布剧单集草稿
    @FormUrlEncoded
    @POST("?m=Api&c=AdventureGame&a=edit_game_single")
    Observable<ResponseWrapper<Movie>> publishGameSingleDraft(@Field("group_id") String groupId,
                                                                    @Field("single_id") String singleId,
                                                                    @Field("is_public") int isPublic,
                                                                    @Field("is_free") int isFree);

    // 编辑自定义资源模板
    @FormUrlEncoded
    @POST("?m=Api&c=GameResource&a=add_resource_template")
    Observable<ResponseWrapper<JsonElement>> editCustomResource(@Field("template_id") String templateId,
                                                                      @Field("category_id") String categoryId,
                                                                      @Field("column_id") String columnId,
                                                                      @Field("title") String title,
                                                                      @Field("title_image") String title_image,
                                                                      @Field("data_json") String dataJson,
                                                                      @Field("motion_json") String motionJson);

    // 视频转m3u8
    @FormUrlEncoded
    @POST("?m=Api&c=QiNiu&a=video_to_m3u8")
    Observable<ResponseWrapper<Object>> videoToM3u8(@Field("source_name") String sourcrName, @Field("drm_name") String drmName);

    /**
     * 获取推荐标签
     */
    @GET("?m=Api&c=AdventureGame&a=get_rec_tag_list")
    Observable<ResponseWrapper<MovieTagEnvelope>> getMovieChoiceTags();

    // 获取剧Banner列表
    @GET("?m=Api&c=ChumanDramaGroup&a=get_news_list")
    Observable<ResponseWrapper<PlaysBannerEnvelope>> getMovieBanner(@Query("block_type") int blockType);

    /**
     * 获取剧集礼物榜列表
     *
     * @param group_id 剧id
     */
    @GET("?m=Api&c=AdventureGame&a=get_gift_rank_list")
    Observable<AutoResponseWrapper<List<RewardListData>>> getMovieGiftRankList(@Query("group_id") String group_id);


    // 获取礼榜信息
    @GET("?m=Api&c=AdventureGame&a=get_gift_rank_info")
    Observable<ResponseWrapper<RewardInfo>> getMovieGiftRankInfo(@Query("group_id") String group_id);

    // 剧点赞
    @FormUrlEncoded
    @POST("?m=Api&c=AdventureGame&a=like_game_single")
    Observable<ResponseWrapper<Object>> likeMovieSingle(@Field("single_id") String singleId);

    // 剧评论
    @FormUrlEncoded
    @POST("?m=Api&c=Comment&a=add_game_single_comment")
    Observable<ResponseWrapper<Object>> commentMovieSingle(@Field("single_id") String singleId, @Field("message") String message, @Field("reply_to") String reply_to, @Field("obj_type") String obj_type, @Field("obj_id") String obj_id);

    // 获取剧单集评论
    @GET("?m=Api&c=Comment&a=get_game_single_new_comment_list")
    Observable<ResponseWrapper<CommentDataWrapper>> getSingleMovieComment(@Query("single_id") String singleId, @Query("pagesize") int pageSize);

    // 获取剧单集评论
    @GET("?m=Api&c=Comment&a=get_game_single_new_comment_list")
    Observable<ResponseWrapper<CommentDataWrapper>> getSingleMovieComment(@Query("single_id") String singleId, @Query("pagesize") int pageSize, @Query("last_id") String lastId);

    // 分享剧单集
    @FormUrlEncoded
    @POST("?m=Api&c=AdventureGame&a=share_game_single")
    Observable<ResponseWrapper<JsonElement>> shareMovieSingle(@Field("single_id") String singleId);


    // 检测组是否可以付费
    @GET("?m=Api&c=CreationPay&a=check_group_pay_status")
    Observable<ResponseWrapper<JsonElement>> checkGroupPayStatus(@Query("obj_id") String obj_id, @Query("obj_type") int obj_type);

    /**
     * 检测后一话是否可以付费
     */
    @GET("?m=Api&c=CreationPay&a=check_single_can_pay")
    Observable<ResponseWrapper<CheckWorksPayPublishStatus>> checkNextSingleWorkPayPublishStatus(@Query("obj_id") String objId, @Query("obj_type") int objType, @Query("block_count") int audioLen, @Query("word_num") int wordNum, @Query("event_num") int eventNum);

    /**
     * 检测是否可以发布付费作品
     */
    @GET("?m=Api&c=CreationPay&a=check_can_pay")
    Observable<ResponseWrapper<CheckWorksPayPublishStatus>> checkMoviePayPublishStatus(@Query("single_id") String comicId, @Query("single_type") int type, @Query("word_num") int wordNum, @Query("event_num") int eventNum);


    /**
     * get default chat bubble setting
     */
    @POST("?m=Api&c=AdventureGame&a=get_bubble_default_style")
    Observable<AutoResponseWrapper<ChatStyle>> getDefaultChatBubbleStyle();
}
