/*
 * Declares the Retrofit endpoints for comic creation: creating, publishing, sharing, liking and
 * commenting on single comics, and managing serials by adding, ordering, editing and deleting
 * them. It also covers creation notices, user rewards and gift ranks. Each path is query-only,
 * with m, c and a selecting the handler. GET methods append their arguments to the query, and
 * @FormUrlEncoded POST methods put them in the body. Paged list calls mostly return an
 * AutoResponseWrapper around a List, while single-object calls use ResponseWrapper. Raw
 * JsonElement results are left for the caller to parse.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.data.model.comic.ComicGroupInfoData;
import com.evneren.gugu.data.model.comic.ComicSerialsOrderList;
import com.evneren.gugu.data.model.comic.ComicUserGroupListInfoBean;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.comic.CreationNotice;
import com.evneren.gugu.data.model.comic.RelateComicInComicSerials;
import com.evneren.gugu.data.model.comic.RewardInfo;
import com.evneren.gugu.data.model.comic.RewardListData;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.gugu.data.model.comic.UserSingleComicList;
import com.evneren.gugu.data.model.comic.WorksInfo;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ComicApi {

    /**
     * ids carries all the comic ids in one String form field, which the caller must build before
     * the call.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Comic&a=comic_to_group")
    Observable<ResponseWrapper<JsonElement>> addComicToComicSerials(
            @Field("group_id") String groupId,
            @Field("ids") String ids
    );

    @FormUrlEncoded
    @POST("?m=Api&c=Comic&a=like")
    Observable<ResponseWrapper<JsonElement>> comicLike(
            @Field("comic_id") String comicId,
            @Field("version") String version
    );

    /**
     * All six arguments are Strings sent as form fields, and Retrofit leaves out any field passed
     * as null. For example, a null reply_to sends only the remaining five fields.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Comic&a=brand_new_comment_add")
    Observable<ResponseWrapper<JsonElement>> commentSingleComic(
            @Field("comic_id") String comicId,
            @Field("reply_to") String replyTo,
            @Field("message") String message,
            @Field("obj_type") String objType,
            @Field("obj_id") String objId,
            @Field("version") String version
    );

    /**
     * data_json is sent as a String, so the caller serialises the comic content itself. The
     * created comic comes back parsed as Comics.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Comic&a=comic_add")
    Observable<ResponseWrapper<Comics>> createComic(
            @Field("title") String title,
            @Field("data_json") String dataJson,
            @Field("font_face") String fontFace
    );

    @FormUrlEncoded
    @POST("?m=Api&c=Comic&a=group_add")
    Observable<ResponseWrapper<JsonElement>> createComicSerial(
            @Field("name") String name,
            @Field("title_image") String titleImage,
            @Field("summary") String summary,
            @Field("tags") String tags
    );

    /**
     * Posts the id field to comic_del and declares the payload only as Object. delComicGroup sends
     * the same field name to group_del, while delDramaGroup uses group_id on a different
     * controller.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Comic&a=comic_del")
    Observable<ResponseWrapper<Object>> delComic(
            @Field("id") String id
    );

    @FormUrlEncoded
    @POST("?m=Api&c=Comic&a=group_del")
    Observable<ResponseWrapper<JsonElement>> delComicGroup(
            @Field("id") String id
    );

    @FormUrlEncoded
    @POST("?m=Api&c=ChumanDramaGroup&a=del_drama_group")
    Observable<ResponseWrapper<JsonElement>> delDramaGroup(
            @Field("group_id") String groupId
    );

    /**
     * Takes the same name, title_image, summary and tags as createComicSerial, plus the serial's
     * id, and posts them to group_edit. Any field passed as null is left out of the body.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Comic&a=group_edit")
    Observable<ResponseWrapper<JsonElement>> editComicSerial(
            @Field("id") String id,
            @Field("name") String name,
            @Field("title_image") String titleImage,
            @Field("summary") String summary,
            @Field("tags") String tags
    );

    @POST("?m=Api&c=GroupTask&a=gain_user_reward")
    Observable<AutoResponseWrapper<CreationNotice>> gainUserReward(

    );

    @GET("?m=Api&c=Comic&a=comic_create_comic_list")
    Observable<AutoResponseWrapper<List<UserSingleComic>>> getComicCreateComicList(
            @Query("page") int page,
            @Query("pagesize") int pageSize
    );

    @GET("?m=Api&c=Comic&a=comic_create_group_list")
    Observable<AutoResponseWrapper<List<UserComicWorksGroup>>> getComicCreateGroupList(
            @Query("page") int page,
            @Query("pagesize") int pageSize
    );

    /**
     * Both gift-rank calls take group_id. This one sends it in the query and returns a single
     * RewardInfo, whereas getComicGiftRankList posts it in a form body and returns a list.
     */
    @GET("?m=Api&c=UserExtend&a=get_gift_rank_info")
    Observable<ResponseWrapper<RewardInfo>> getComicGiftRankInfo(
            @Query("group_id") String groupId
    );

    @FormUrlEncoded
    @POST("?m=Api&c=UserExtend&a=get_gift_rank_list")
    Observable<AutoResponseWrapper<List<RewardListData>>> getComicGiftRankList(
            @Field("group_id") String groupId
    );

    @GET("?m=Api&c=Creation&a=get_comic_group_list")
    Observable<AutoResponseWrapper<List<UserComicWorksGroup>>> getComicGroupList(

    );

    /**
     * This lookup is a form POST rather than a GET, with id and version as String fields.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Comic&a=comic_info")
    Observable<ResponseWrapper<Comics>> getComicInfo(
            @Field("id") String id,
            @Field("version") String version
    );

    /**
     * version is an int here, while getComicInfo, comicLike and shareComic take version as a
     * String.
     */
    @GET("?m=Api&c=Comic&a=group_info")
    Observable<ResponseWrapper<ComicGroupInfoData>> getComicSerialsInfo(
            @Query("id") String id,
            @Query("version") int version
    );

    /**
     * order is a String and dropped when null, while page, pageSize and is_outside are ints and
     * always sent. getGroupComicList orders its results with an int sort_type instead.
     */
    @GET("?m=Api&c=Comic&a=group_comics")
    Observable<AutoResponseWrapper<List<Comics>>> getComicSerialsList(
            @Query("id") String id,
            @Query("order") String order,
            @Query("page") int page,
            @Query("pagesize") int pageSize,
            @Query("is_outside") int isOutside
    );

    @FormUrlEncoded
    @POST("?m=Api&c=Comic&a=group_sort_list")
    Observable<ResponseWrapper<ComicSerialsOrderList>> getComicSerialsOrderList(
            @Field("group_id") String groupId
    );

    @GET("?m=Api&c=Creation&a=get_creation_notice")
    Observable<ResponseWrapper<CreationNotice>> getCreationNotice(

    );

    @GET("?m=Api&c=Creation&a=get_drama_group_list")
    Observable<AutoResponseWrapper<List<UserComicWorksGroup>>> getDramaGroupList(

    );

    @GET("?m=Api&c=Creation&a=get_group_comics_list")
    Observable<AutoResponseWrapper<List<ArtInfo>>> getGroupComicList(
            @Query("group_id") String groupId,
            @Query("page") int page,
            @Query("pagesize") int pageSize,
            @Query("is_outside") int isOutside,
            @Query("sort_type") int sortType
    );

    /**
     * Although it takes page and pagesize, the result is a single WorksInfo object rather than a
     * List.
     */
    @GET("?m=Api&c=Creation&a=get_my_group_list")
    Observable<ResponseWrapper<WorksInfo>> getMyGroupList(
            @Query("page") int page,
            @Query("pagesize") int pageSize
    );

    @GET("?m=Api&c=Comic&a=group_comic_relate")
    Observable<ResponseWrapper<RelateComicInComicSerials>> getRelateComicInComicSerials(
            @Query("group_id") String groupId,
            @Query("comic_id") String comicId
    );

    @GET("?m=Api&c=Creation&a=get_user_comic_list")
    Observable<AutoResponseWrapper<List<ArtInfo>>> getUserComicList(
            @Query("user_id") String userId,
            @Query("page") int page,
            @Query("pagesize") int pageSize
    );

    @GET("?m=Api&c=Creation&a=get_user_draft_list")
    Observable<AutoResponseWrapper<List<UserSingleComic>>> getUserDraftList(
            @Query("page") int page,
            @Query("pagesize") int pageSize
    );

    @GET("?m=Api&c=Creation&a=get_user_group_list")
    Observable<ResponseWrapper<ComicUserGroupListInfoBean>> getUserGroupList(
            @Query("user_id") String userId
    );

    /**
     * Paged like getUserComicList but adds an always-sent is_outside. It returns one
     * UserSingleComicList in a ResponseWrapper instead of an AutoResponseWrapper list.
     */
    @GET("?m=Api&c=Creation&a=get_user_single_list")
    Observable<ResponseWrapper<UserSingleComicList>> getUserSingleList(
            @Query("user_id") String userId,
            @Query("page") int page,
            @Query("pagesize") int pageSize,
            @Query("is_outside") int isOutside
    );

    /**
     * publishComic and unPublishComic post the same comic_id field, to publish and to
     * publish_remove respectively.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Comic&a=publish")
    Observable<ResponseWrapper<JsonElement>> publishComic(
            @Field("comic_id") String comicId
    );

    @GET("?m=Api&c=Comic&a=comic_share")
    Observable<ResponseWrapper<JsonElement>> shareComic(
            @Query("comic_id") String comicId,
            @Query("version") String version
    );

    @GET("?m=Api&c=Comic&a=share_group")
    Observable<ResponseWrapper<JsonElement>> shareComicSerials(
            @Query("id") String id
    );

    /**
     * Reorders comics within a serial. ids packs the comic ids into one String, start is an int
     * that is always sent, and order is a String; all four go in the form body.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Comic&a=group_comic_sort")
    Observable<ResponseWrapper<JsonElement>> sortComicSerials(
            @Field("ids") String ids,
            @Field("start") int start,
            @Field("group_id") String groupId,
            @Field("order") String order
    );

    @FormUrlEncoded
    @POST("?m=Api&c=Comic&a=publish_remove")
    Observable<ResponseWrapper<JsonElement>> unPublishComic(
            @Field("comic_id") String comicId
    );

}
