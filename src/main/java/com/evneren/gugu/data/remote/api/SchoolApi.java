/*
 * Retrofit calls for the academy section: module, course and training lists, training videos with
 * their comments and quizzes, the star shop and its log, and short-video discussions with tags,
 * lists, likes and comments. Reads mostly use GET with @Query and writes use form POSTs. Several
 * reads are also form POSTs, such as get_video_info and the discussion lists. Lists page by a
 * last_id cursor, by page number, or by both. Every method returns an RxJava Observable that does
 * nothing until subscribed.
 */
package com.evneren.gugu.data.remote.api;

import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.question.QuestionList;
import com.evneren.gugu.data.model.school.CourseAndExerciseEnvelop;
import com.evneren.gugu.data.model.school.DiscussInfo;
import com.evneren.gugu.data.model.school.DiscussionCommentList;
import com.evneren.gugu.data.model.school.HomeInfoEnvelop;
import com.evneren.gugu.data.model.school.ModuleCourseEnvelop;
import com.evneren.gugu.data.model.school.SchoolShortVideoInfo;
import com.evneren.gugu.data.model.school.SchoolVideoCommentWrapper;
import com.evneren.gugu.data.model.school.SchoolVideoInfo;
import com.evneren.gugu.data.model.starstore.StarLogListEntity;
import com.evneren.gugu.data.model.starstore.StarStoreDataEntity;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SchoolApi {
    @GET("?m=Api&c=Academy&a=get_module_list")
    Observable<ResponseWrapper<HomeInfoEnvelop>> getHomeInfo();

    @GET("?m=Api&c=Academy&a=get_plate_list")
    Observable<ResponseWrapper<ModuleCourseEnvelop>> getModuleCourseList(@Query("module_id") String id);

    /**
     * Returns its list inside AutoResponseWrapper, unlike the single-object calls around it that
     * use ResponseWrapper.
     */
    @GET("?m=Api&c=Academy&a=get_course_training_list")
    Observable<AutoResponseWrapper<List<CourseAndExerciseEnvelop>>> getCourseTrainingList(
            @Query("course_id") String id);

    @FormUrlEncoded
    @POST("?m=Api&c=Academy&a=get_video_info")
    Observable<ResponseWrapper<SchoolVideoInfo>> getVideoInfo(@Field("training_id") String trainingId);

    /**
     * Sends goods_id as a query parameter on a GET, so it appears in the request URL rather than
     * in a form body.
     */
    @GET("?m=Api&c=Academy&a=buy_star_goods")
    Observable<ResponseWrapper<JsonElement>> buyStarGoods(@Query("goods_id") String goodsId);

    @GET("?m=Api&c=Academy&a=get_star_shop_list")
    Observable<ResponseWrapper<StarStoreDataEntity>> getStarShopInfo();

    /**
     * Pages by number, so pageNum 1 with pageSize 20 gives page=1&pagesize=20.
     */
    @GET("?m=Api&c=Academy&a=get_star_log_list")
    Observable<ResponseWrapper<StarLogListEntity>> getStarLogList(@Query("page") int pageNum,
            @Query("pagesize") int pageSize);

    @FormUrlEncoded
    @POST("?m=Api&c=Academy&a=like_course_training")
    Observable<ResponseWrapper<Object>> likeCourseTraining(@Field("training_id") String trainingId);

    @FormUrlEncoded
    @POST("?m=Api&c=Academy&a=buy_course")
    Observable<ResponseWrapper<Object>> buyCourse(@Field("course_id") String courseId);

    /**
     * showSecond is an int form field sent with the message and reply target, and Retrofit drops a
     * null replyTo from the body.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Comment&a=add_training_comment")
    Observable<ResponseWrapper<Object>> addTrainingComment(@Field("training_id") String trainingId,
            @Field("message") String message, @Field("show_second") int showSecond, @Field("reply_to") String replyTo);

    @FormUrlEncoded
    @POST("?m=Api&c=Comment&a=like_training_comment")
    Observable<ResponseWrapper<Object>> likeTrainingComment(@Field("comment_id") String commentId);

    /**
     * Pages by cursor, where lastId is the id of the last comment held; a null lastId leaves
     * last_id out of the URL.
     */
    @GET("?m=Api&c=Comment&a=get_training_new_comment_list")
    Observable<ResponseWrapper<SchoolVideoCommentWrapper>> getTrainingNewCommentList(
            @Query("training_id") String trainingId, @Query("last_id") String lastId, @Query("pagesize") int pageSize,
            @Query("show_cur") int showCur);

    @GET("?m=Api&c=Academy&a=get_course_question_list")
    Observable<ResponseWrapper<QuestionList>> getQuestionList(@Query("training_id") String trainingId);

    @FormUrlEncoded
    @POST("?m=Api&c=Academy&a=add_course_training_record")
    Observable<ResponseWrapper<JsonElement>> postQuestionResult(@Field("training_id") String trainingId, @Field(
            "question_num") int questionNum);

    @GET("?m=Api&c=Discussion&a=check_add_discussion")
    Observable<ResponseWrapper<JsonElement>> checkPermissionByPublishDiscussion();

    @FormUrlEncoded
    @POST("?m=Api&c=Discussion&a=get_discussion_tag_list")
    Observable<ResponseWrapper<JsonElement>> listTags(@Field("type") int type);


    /**
     * Field names differ from parameter names: coverUrl is sent as title_image and tag as tag_id,
     * while length and isPublic go as ints.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Discussion&a=add_discussion")
    Observable<ResponseWrapper<JsonElement>> publishDiscussion(@Field("video_url") String videoUrl, @Field(
            "title_image") String coverUrl, @Field("length") int length, @Field("desc") String desc, @Field(
            "tag_id") String tag, @Field("is_public") int isPublic);

    /**
     * Adds is_up to the same cursor, page size and show_cur parameters the training comment list
     * uses.
     */
    @GET("?m=Api&c=Comment&a=get_discussion_new_comment_list")
    Observable<ResponseWrapper<DiscussionCommentList>> listCommentByDiscussion(
            @Query("discussion_id") String discussionId, @Query("last_id") String lastId, @Query("pagesize") int pageSize,
            @Query("show_cur") int showCur, @Query("is_up") int isUp);

    /**
     * A form POST carrying pageSize, loadType and showCur that returns a list of short-video
     * records, not a single discussion.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Discussion&a=get_discussion_info")
    Observable<AutoResponseWrapper<List<SchoolShortVideoInfo>>> getDiscussionInfo(
            @Field("discussion_id") String discussionId, @Field("pagesize") int pageSize, @Field(
            "load_type") int loadType, @Field("show_cur") int showCur);

    /**
     * The new and hot lists take identical tag, cursor and page fields and differ only in the a
     * key. Both the last_id cursor and the page number are sent together.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Discussion&a=get_discussion_new_list")
    Observable<AutoResponseWrapper<List<DiscussInfo>>> getDiscussNewListByTag(@Field("tag_id") String tag_id, @Field(
            "last_id") String last_id, @Field("page") int page, @Field("pagesize") int pagesize);

    @FormUrlEncoded
    @POST("?m=Api&c=Discussion&a=get_discussion_hot_list")
    Observable<AutoResponseWrapper<List<DiscussInfo>>> getDiscussHotListByTag(@Field("tag_id") String tag_id, @Field(
            "last_id") String last_id, @Field("page") int page, @Field("pagesize") int pagesize);

    /**
     * Takes the same paging fields as the tag lists, but without tag_id.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Discussion&a=get_discussion_selected_list")
    Observable<AutoResponseWrapper<List<DiscussInfo>>> getDiscussJinXuanList(@Field("last_id") String last_id,
            @Field("page") int page, @Field("pagesize") int pagesize);

    /**
     * The play and like calls each send only the discussion id.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Discussion&a=play_discussion")
    Observable<AutoResponseWrapper<Object>> playDiscussion(@Field("discussion_id") String discussion_id);

    @FormUrlEncoded
    @POST("?m=Api&c=Discussion&a=add_discussion_like")
    Observable<AutoResponseWrapper<Object>> addDiscussionLike(@Field("discussion_id") String discussion_id);

    @FormUrlEncoded
    @POST("?m=Api&c=Comment&a=add_discussion_comment")
    Observable<ResponseWrapper<JsonElement>> publishCommentByDiscussion(@Field("discussion_id") String discussionId,
            @Field("message") String message, @Field("show_second")
            int showSecond, @Field("reply_to") @Nullable String replyTo, @Field("obj_type") @Nullable Integer objType, @Field(
            "obj_id") @Nullable Integer objId);

    @FormUrlEncoded
    @POST("?m=Api&c=Comment&a=like_discussion_comment")
    Observable<ResponseWrapper<JsonElement>> likeCommentByDiscussion(@Field("comment_id") String commentId);
}
