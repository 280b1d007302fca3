/*
 * Declares Retrofit endpoints for creating and grading comments on posts, comics, games and
 * dramas. Each call form-encodes its arguments as POST fields and returns an RxJava Observable of
 * ResponseWrapper, with the action chosen by the query string.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.comment.PostComment;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CommentApi {
    /**
     * Sends the comment id plus three integer values; nothing here limits their range.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Tribe&a=grade_comic_comment")
    Observable<ResponseWrapper<JsonElement>> gradeComicComment(
            @Field("comment_id") String id, @Field("obj_type") int objType, @Field("grade") int grade,
            @Field("is_noname") int isNoName
    );

    /**
     * Both postComment overloads hit the same action; this one sends no video_obj and leaves the
     * reply as raw JsonElement.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Post&a=add_post_comment")
    Observable<ResponseWrapper<JsonElement>> postComment(
            @Field("post_id") String postId, @Field("img_list") String imgList, @Field("message") String message
    );

    /**
     * All four parameters are Strings and their order differs from the overload above, so swapped
     * arguments still compile but fill the wrong fields.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Post&a=add_post_comment")
    Observable<ResponseWrapper<PostComment>> postComment(
            @Field("post_id") String postId, @Field("message") String message, @Field("img_list") String imgList, @Field("video_obj") String videoObj
    );

    /**
     * obj_type travels as a String here, unlike the int in gradeComicComment.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Comment&a=add_post_comment_reply")
    Observable<ResponseWrapper<JsonElement>> replayPostComment(
            @Field("post_comment_id") String commentId, @Field("message") String message, @Field("reply_to") String replyTo,
            @Field("obj_type") String objType, @Field("obj_id") String objId);

    /**
     * Like the two methods below, posts an id, an integer score and a message to its own Tribe
     * action.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Tribe&a=add_comic_comment")
    Observable<ResponseWrapper<JsonElement>> proComicComment(
            @Field("comic_id") String comicId, @Field("score") int score, @Field("message") String message
    );

    @FormUrlEncoded
    @POST("?m=Api&c=Tribe&a=add_game_profession_comment")
    Observable<ResponseWrapper<JsonElement>> proMovieComment(
            @Field("game_id") String gameId, @Field("score") int score, @Field("message") String message);

    @FormUrlEncoded
    @POST("?m=Api&c=Tribe&a=add_drama_profession_comment")
    Observable<ResponseWrapper<JsonElement>> proDramaComment(
            @Field("drama_id") String dramaId, @Field("score") int score, @Field("message") String message);

}
