/*
 * Declares the GroupTask and Creation endpoints for grade tasks, track pages and reward claims
 * keyed by a group id. The same three calls repeat for comics, dramas and games, and the methods
 * suffixed Movie are the ones that reach the game actions. Task info is read with GET, while track
 * pages and reward claims are form POSTs. gainUpgradeAward instead picks the kind with a numeric
 * obj_type.
 */
package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.grade.GainAwardResult;
import com.evneren.gugu.data.model.grade.SerialsGradeInfo;
import com.evneren.gugu.data.model.track.SerialsTrack;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GradeApi {

    @GET("?m=Api&c=GroupTask&a=get_comic_group_task_list")
    Observable<ResponseWrapper<SerialsGradeInfo>> findInfoByComic(@Query("group_id") String id);

    /**
     * Named for movies, but it requests the get_game_group_task_list action; the id goes out as
     * group_id.
     */
    @GET("?m=Api&c=GroupTask&a=get_game_group_task_list")
    Observable<ResponseWrapper<SerialsGradeInfo>> findInfoByMovie(@Query("group_id") String id);

    @GET("?m=Api&c=GroupTask&a=get_drama_group_task_list")
    Observable<ResponseWrapper<SerialsGradeInfo>> findInfoByDrama(@Query("group_id") String id);

    /**
     * Track lists page with page and pagesize form fields and unwrap to a bare list of
     * SerialsTrack. All three kinds use the same shape.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Creation&a=get_comic_group_track")
    Observable<AutoResponseWrapper<List<SerialsTrack>>> listTrackByComic(@Field("group_id") String groupId,
                                                                         @Field("page") int page,
                                                                         @Field("pagesize") int pageSize);

    @FormUrlEncoded
    @POST("?m=Api&c=Creation&a=get_drama_group_track")
    Observable<AutoResponseWrapper<List<SerialsTrack>>> listTrackByDrama(@Field("group_id") String groupId,
                                                                         @Field("page") int page,
                                                                         @Field("pagesize") int pageSize);

    @FormUrlEncoded
    @POST("?m=Api&c=Creation&a=get_game_group_track")
    Observable<AutoResponseWrapper<List<SerialsTrack>>> listTrackByMovie(@Field("group_id") String groupId,
                                                                         @Field("page") int page,
                                                                         @Field("pagesize") int pageSize);

    /**
     * grooupId is only the Java name; its value is sent as group_id. Level is sent as a number and
     * date as an unparsed string, so its format is whatever the caller builds.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=GroupTask&a=gain_comic_group_task_reward")
    Observable<ResponseWrapper<GainAwardResult>> gainTaskAwardByComic(
            @Field("group_id") String grooupId,
            @Field("task_id") String taskId,
            @Field("level") int level,
            @Field("date") String date);

    @FormUrlEncoded
    @POST("?m=Api&c=GroupTask&a=gain_drama_group_task_reward")
    Observable<ResponseWrapper<GainAwardResult>> gainTaskAwardByDrama(
                                                                      @Field("group_id") String grooupId,
                                                                      @Field("task_id") String taskId,
                                                                      @Field("level") int level,
                                                                      @Field("date") String date);

    @FormUrlEncoded
    @POST("?m=Api&c=GroupTask&a=gain_game_group_task_reward")
    Observable<ResponseWrapper<GainAwardResult>> gainTaskAwardByMovie(
                                                                      @Field("group_id") String grooupId,
                                                                      @Field("task_id") String taskId,
                                                                      @Field("level") int level,
                                                                      @Field("date") String date);

    /**
     * One action serves every kind: obj_type selects the kind as an int, obj_id names the object,
     * and the reply is left untyped as Object.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=GroupTask&a=gain_group_reward")
    Observable<ResponseWrapper<Object>> gainUpgradeAward(@Field("obj_type") int type, @Field("obj_id") String id);
}
