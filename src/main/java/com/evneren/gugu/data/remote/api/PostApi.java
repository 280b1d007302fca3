/*
 * Retrofit declarations for post calls to the app backend: loading a post and its comments and
 * replies, liking, sharing, publishing, deleting, pinning and selecting posts, and following topic
 * regions. Each path is a relative query string, so Retrofit resolves it against the base URL and
 * appends @Query parameters after the fixed m, c and a keys. @FormUrlEncoded methods send their
 * @Field values as a form body instead. Each method returns an RxJava Observable, so no request
 * goes out until it is subscribed.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.comment.PostComment;
import com.evneren.gugu.data.model.comment.PostReplyInfo;
import com.evneren.gugu.data.model.post.PostDetail;
import com.evneren.gugu.data.model.post.topic.TopicInfoList;
import com.evneren.gugu.data.model.post.topic.TopicTypeList;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PostApi {

    @GET("?m=Api&c=Post&a=get_post_info")
    Observable<ResponseWrapper<PostDetail>> getPostDetail(@Query("post_id") String postId);

    @GET("?m=Api&c=Post&a=get_new_comment_list")
    Observable<ResponseWrapper<JsonElement>> getNewPostComments(@Query("post_id") String postId, @Query("last_id") String lastCommentId, @Query("pagesize") int pageSize);

    /**
     * Takes the same cursor parameters as the newest-first list but calls the hot list action, and
     * the raw JsonElement leaves parsing to the caller.
     */
    @GET("?m=Api&c=Post&a=get_hot_comment_list")
    Observable<ResponseWrapper<JsonElement>> getHotPostComments(@Query("post_id") String postId, @Query("last_id") String lastCommentId, @Query("pagesize") int pageSize);

    @FormUrlEncoded
    @POST("?m=Api&c=Post&a=share_post")
    Observable<ResponseWrapper<JsonElement>> sharePostSuccess(@Field("post_id") String postId);

    @FormUrlEncoded
    @POST("?m=Api&c=Post&a=add_post_like")
    Observable<ResponseWrapper<JsonElement>> likePost(@Field("post_id") String postId);

    /**
     * Topic listing pages by page number rather than a last-id cursor, and sends those values as
     * form fields in a POST even though it only reads data.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Region&a=get_conversation_list")
    Observable<ResponseWrapper<TopicInfoList>> getTopicList(@Field("from_id") int fromId,
            @Field("region_type") String regionType, @Field("page") int page, @Field("pagesize") int pageSize);

    /**
     * Follow and unfollow send the same type and region_id pair and differ only in the a key of
     * the path.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Region&a=follow_region")
    Observable<ResponseWrapper<JsonElement>> followPostRegion(@Field("type")int type, @Field("region_id")String regionId);

    @FormUrlEncoded
    @POST("?m=Api&c=Region&a=unfollow_region")
    Observable<ResponseWrapper<JsonElement>> unfollowPostRegion(@Field("type")int type, @Field("region_id")String regionId);


    @FormUrlEncoded
    @POST("?m=Api&c=Post&a=add_post")
    Observable<ResponseWrapper<JsonElement>> publishPost(
            @Field("owner_type")int ownerType,
            @Field("owner_id")String ownerId,
            @Field("type")int type,
            @Field("title")String title,
            @Field("content")String content,
            @Field("share_obj") String share_obj,
            @Field("img_list") String img_list,
            @Field("video_obj") String video_obj
            );

    @GET("?m=Api&c=Region&a=get_conversation_type_list")
    Observable<ResponseWrapper<TopicTypeList>> getTopicTypeList();

    @FormUrlEncoded
    @POST("?m=Api&c=Post&a=add_post_comment_like")
    Observable<ResponseWrapper<JsonElement>> likePostComment(@Field("comment_id") String commentId);

    @FormUrlEncoded
    @POST("?m=Api&c=Post&a=del_post")
    Observable<ResponseWrapper<JsonElement>> deletePost(@Field("post_id")String postId);

    @GET("?m=Api&c=Comment&a=get_post_comment_new_reply_list")
    Observable<ResponseWrapper<PostReplyInfo>> getPostReplyList(@Query("post_comment_id") String parentId,
            @Query("last_id") String lastReplyId, @Query("pagesize") int pagesize, @Query("is_up") int isUp,
            @Query("show_cur") int showCur);

    @GET("?m=Api&c=Post&a=get_comment_info")
    Observable<ResponseWrapper<JsonElement>> getCommentInfo(@Query("comment_id") String commentId);

    @FormUrlEncoded
    @POST("?m=Api&c=Post&a=top_post")
    Observable<ResponseWrapper<JsonElement>> setPostTop(@Field("post_id") String postId, @Field("is_top") int isTop);

    @FormUrlEncoded
    @POST("?m=Api&c=Post&a=select_post")
    Observable<ResponseWrapper<JsonElement>> setPostSelected(@Field("post_id") String postId, @Field("is_selected") int isTop);

    @FormUrlEncoded
    @POST("?m=Api&c=Comment&a=like_post_comment_reply")
    Observable<AutoResponseWrapper<Boolean>> listPostReply(@Field("comment_id") String reply_id);

    @GET("?m=Api&c=Post&a=get_subscribed_post_list")
    Observable<ResponseWrapper<JsonElement>> listRecommendNormalPost(@Query("post_id")String postId, @Query("region_id") String regionId);

    @GET("?m=Api&c=Post&a=get_video_post_list")
    Observable<ResponseWrapper<JsonElement>> listRecommendVideoPost(@Query("post_id")String postId, @Query("region_id") String regionId);

    @GET("?m=Api&c=UserExtend&a=get_vip_comment_permiss")
    Observable<ResponseWrapper<JsonElement>> getReplyWorkPermission();

    @FormUrlEncoded
    @POST("?m=Api&c=Comment&a=add_post_comment_reply")
    Observable<ResponseWrapper<PostComment>> addPostReply(@Field("post_comment_id")String postCommentId,
            @Field("message") String message, @Field("reply_to") String replyTo,
            @Field("obj_type") String objType, @Field("obj_id") String objId);
}
