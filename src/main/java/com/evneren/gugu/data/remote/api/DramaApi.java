/*
 * Declares the Retrofit endpoints for drama lists, banners, tags, comments and sharing, and for
 * managing a user's own dramas and drama groups. Each relative URL carries m, c and a query keys
 * that pick the server action, and Retrofit resolves it against the client's base URL. List calls
 * add page and pagesize. Replies come back as RxJava Observables wrapped in ResponseWrapper or
 * AutoResponseWrapper, and two methods post to the same edit_drama action.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.gugu.data.model.drama.EditDramaResponseData;
import com.evneren.gugu.data.model.drama.PlaysBannerEnvelope;
import com.evneren.gugu.data.model.drama.PlaysContribute;
import com.evneren.gugu.data.model.drama.PlaysContributeEnvelope;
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

public interface DramaApi {
    /**
     * The Java parameter sort is sent under the query key type, while category goes out as
     * category. Page and pagesize pass through unchanged, so each caller chooses its page size per
     * call.
     */
    @GET("?m=Api&c=ChumanDramaGroup&a=get_category_drama_group_list")
    Observable<ResponseWrapper<PlaysContributeEnvelope>> getDramaList(
            @Query("category") String category,
            @Query("type") int sort,// 分类类型
            @Query("page") int page,
            @Query("pagesize") int pagesize);

    @GET("?m=Api&c=ChumanDramaGroup&a=get_news_list")
    Observable<ResponseWrapper<PlaysBannerEnvelope>> getDramaHomeBanner(@Query("block_type") int blockType);

    @GET("?m=Api&c=Share&a=get_tag_list")
    Observable<AutoResponseWrapper<List<Tag>>> getDramaHomeTags();

    @FormUrlEncoded
    @POST("?m=Api&c=Comment&a=add_drama_comment")
    Observable<ResponseWrapper<JsonElement>> commentSingleDrama(@Field("drama_id") String dramaId,
                                                                @Field("reply_to") String replyTo,
                                                                @Field("message") String message,
                                                                @Field("obj_type") String objType,
                                                                @Field("obj_id") String objId);

    @FormUrlEncoded
    @POST("?m=Api&c=ChumanDrama&a=share_drama")
    Observable<ResponseWrapper<JsonElement>> shareDrama(@Field("drama_id") String dramaId);

    @GET("?m=Api&c=ChumanDramaGroup&a=get_update_drama_group_list")
    Observable<ResponseWrapper<PlaysContributeEnvelope>> getDramaUpdateList(
            @Query("page") int page,
            @Query("pagesize") int pagesize);

    /**
     * Unlike the other drama lists, this one posts page and pagesize as form fields in the body
     * rather than as query keys. It unwraps to a bare list of PlaysContribute instead of an
     * envelope.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=ChumanDramaGroup&a=get_drama_contribute_list")
    Observable<AutoResponseWrapper<List<PlaysContribute>>> getDramaRecommendList(@Field("page") int pageIndex,
                                                                                 @Field("pagesize") int pageSize);

    @GET("?m=Api&c=ChumanDrama&a=get_manage_drama_list")
    Observable<AutoResponseWrapper<List<UserSingleComic>>> getManageDramaList(@Query("page") int pageIndex,
                                                                              @Query("pagesize") int pageSize);

    @GET("?m=Api&c=ChumanDramaGroup&a=get_manage_drama_group_list")
    Observable<AutoResponseWrapper<List<UserComicWorksGroup>>> getManageDramaGroupList(@Query("page") int pageIndex,
                                                                                       @Query("pagesize") int pageSize);

    /**
     * Posts to the same edit_drama action as editDrama but sends only drama_id and is_release,
     * here as an int. A change to that server action affects both methods.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=ChumanDrama&a=edit_drama")
    Observable<ResponseWrapper<JsonElement>> editDramaPublishStatus(@Field("drama_id")String dramaId,
                                                                    @Field("is_release") int isRelease);

    /**
     * Sends all six fields as strings, including is_release, and the Java name dramaName goes out
     * as the field title. It is the only edit call whose reply is parsed into
     * EditDramaResponseData.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=ChumanDrama&a=edit_drama")
    Observable<ResponseWrapper<EditDramaResponseData>> editDrama(@Field("drama_id")String dramaId,
                                                             @Field("group_id") String groupId,
                                                             @Field("title_image")String titleImage,
                                                             @Field("title")String dramaName,
                                                             @Field("category")String category,
                                                             @Field("is_release")String isRelease);

    @FormUrlEncoded
    @POST("?m=Api&c=ChumanDrama&a=del_drama")
    Observable<ResponseWrapper<JsonElement>> delDrama(@Field("drama_id") String dramaId);

    /**
     * The drama ids travel together in the single form field drama_id_str, so building that one
     * string from several ids is left to the caller.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=ChumanDramaGroup&a=add_drama_to_group")
    Observable<ResponseWrapper<JsonElement>> addDramaToGroup(@Field("group_id") String groupId,
                                                             @Field("drama_id_str")String drama_id_str);

}
