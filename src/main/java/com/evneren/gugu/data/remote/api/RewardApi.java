/*
 * Retrofit calls for reward questions: looking one up by the object it is attached to, checking
 * permission, and answering with a comment.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RewardApi {

    @GET("?m=Api&c=RewardQuestion&a=get_reward_question_by_obj")
    Observable<ResponseWrapper<JsonElement>> getRewardQuestionByArtInfo(@Query("obj_type") int obj_type,
            @Query("obj_id") String obj_id);

    @POST("?m=Api&c=RewardQuestion&a=check_reward_question")
    Observable<ResponseWrapper<JsonElement>> getRewardPermission();

    /**
     * All five values go as form fields. Here obj_type and obj_id are strings, while the lookup
     * above sends obj_type as an int.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Comment&a=add_answer_comment")
    Observable<ResponseWrapper<JsonElement>> replayRewardAnswer(@Field("answer_id") String answer_id,
            @Field("message") String message, @Field("reply_to") String reply_to,
            @Field("obj_type") String obj_type, @Field("obj_id") String obj_id);
}
