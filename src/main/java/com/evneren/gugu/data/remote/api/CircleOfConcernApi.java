/*
 * Blog calls: one blog's info, its comment list, adding and liking comments, a publish check, and
 * two paged activity feeds. GETs carry their parameters in the query string, while the comment
 * writes travel as form fields.
 */
package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.circle_of_concern.Blog;
import com.evneren.gugu.data.model.circle_of_concern.BlogCommentResult;
import com.evneren.gugu.data.model.circle_of_concern.BlogListComment;
import com.evneren.gugu.data.model.circle_of_concern.CheckPublishBlogResult;
import com.evneren.gugu.data.model.subscribed.ConcernListApiEnvelope;
import com.evneren.lib.data.response.ResponseWrapper;
import com.google.gson.JsonElement;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CircleOfConcernApi {

    @GET("?m=Api&c=Blog&a=get_blog_info")
    Observable<ResponseWrapper<Blog>> getBlogInfo(@Query("blog_id") String blogId);

    /**
     * order 0 pages towards older comments from last_comment_id, 1 towards newer ones.
     */
    @GET("?m=Api&c=Blog&a=get_comment_list")
    Observable<ResponseWrapper<BlogListComment>> listCommentsByNew(
            @Query("blog_id") String blogId,
            @Query("last_comment_id") String lastCommentId,
            @Query("pagesize") int pageSize,
            @Query("order") int order,
            @Query("refresh") int refresh,
            @Query("sort") int sort
    );

    /**
     * images and at_user_ids are single strings, so several values must be joined into each one. A
     * null parent_id drops that field from the body.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Blog&a=add_comment")
    Observable<ResponseWrapper<BlogCommentResult>> publishComment(
            @Field("blog_id") String blogId,
            @Field("content") String content,
            @Field("parent_id") String parentId,
            @Field("images") String images,
            @Field("at_user_ids") String atUserIds
    );

    /**
     * The reply data is left raw as JsonElement.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Blog&a=like_comment")
    Observable<ResponseWrapper<JsonElement>> likeComment(@Field("comment_id") String commentId);

    /**
     * Takes no parameters, so the check depends on request headers alone.
     */
    @GET("?m=Api&c=Blog&a=check_publish_blog")
    Observable<ResponseWrapper<CheckPublishBlogResult>> checkPublishBlog();

    /**
     * This call and getInterestAnchorActionList share the page and pagesize shape and the
     * ConcernListApiEnvelope reply. They differ only in the action.
     */
    @GET("?m=Api&c=Blog&a=get_interest_user_action_list")
    Observable<ResponseWrapper<ConcernListApiEnvelope>> getInterestUserActionList(
            @Query("page") int page,
            @Query("pagesize") int pageSize
    );

    @GET("?m=Api&c=Blog&a=get_interest_anchor_action_list")
    Observable<ResponseWrapper<ConcernListApiEnvelope>> getInterestAnchorActionList(
            @Query("page") int page,
            @Query("pagesize") int pageSize
    );
}
