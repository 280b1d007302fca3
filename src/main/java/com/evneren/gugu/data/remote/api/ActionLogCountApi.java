package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit service that records how long a work or a live broadcast was watched. type names the
 * kind of content (101 comic, 121 movie, 201 live broadcast); stayTime is in seconds.
 */
public interface ActionLogCountApi {
    @FormUrlEncoded
    @POST("?m=Api&c=ActionLog&a=count_work_stay_time")
    Observable<ResponseWrapper<JsonElement>> countWorkStayTime(@Field("type") int type,
                                                               @Field("works_id") String worksId,
                                                               @Field("author_id") String authorId,
                                                               @Field("group_id") String groupId,
                                                               @Field("stay_time") int stayTime);

    @FormUrlEncoded
    @POST("?m=Api&c=ActionLog&a=count_live_broadcast_stay_time")
    Observable<ResponseWrapper<JsonElement>> countLiveBroadCastStayTime(@Field("type") int type,
                                                                        @Field("live_id") String liveId,
                                                                        @Field("host_id") String hostId,
                                                                        @Field("stay_time") int stayTime);
}
