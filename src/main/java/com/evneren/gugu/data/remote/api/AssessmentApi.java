/*
 * Retrofit service for the editor assessment: home info, switching to major editor, the comment
 * task article list, prestige record pages, questions and uploading a score. Each method returns
 * an Observable of the wrapped reply.
 */
package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.assessment.AssessmentHomeInfo;
import com.evneren.gugu.data.model.assessment.AssessmentResult;
import com.evneren.gugu.data.model.assessment.CommentArt;
import com.evneren.gugu.data.model.assessment.PrestigeRecordWrapper;
import com.evneren.gugu.data.model.assessment.Question;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;
import com.google.gson.JsonElement;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AssessmentApi {

    @GET("?m=Api&c=Assessment&a=home_info")
    Observable<ResponseWrapper<AssessmentHomeInfo>> assessmentHomeInfo();

    @FormUrlEncoded
    @POST("?m=Api&c=Assessment&a=convert_to_major_editor")
    Observable<ResponseWrapper<JsonElement>> convertToMajorEditor(@Field("convert") int convert);

    /**
     * A null last_art_id asks for the first page.
     */
    @GET("?m=Api&c=Assessment&a=comment_task_art_list")
    Observable<AutoResponseWrapper<List<CommentArt>>> getCommentTaskArtList(@Query("last_art_id") String lastArtId,
                                                                           @Query("last_art_type") Integer lastArtType);

    /**
     * page and pagesize go into the query string as given; no range is checked here.
     */
    @GET("?m=Api&c=Assessment&a=prestige_record_list")
    Observable<ResponseWrapper<PrestigeRecordWrapper>> getPrestigeRecordList(@Query("page") int page,
                                                                            @Query("pagesize") int pageSize);

    /**
     * List replies use AutoResponseWrapper, while single objects use ResponseWrapper.
     */
    @GET("?m=Api&c=Assessment&a=question_list")
    Observable<AutoResponseWrapper<List<Question>>> getQuestionList(@Query("type") int type);

    /**
     * A form POST, so right_num and type travel as body fields rather than in the query.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Assessment&a=upload_result")
    Observable<ResponseWrapper<AssessmentResult>> uploadAssessmentResult(@Field("right_num") int rightNum,
                                                                        @Field("type") int type);
}
