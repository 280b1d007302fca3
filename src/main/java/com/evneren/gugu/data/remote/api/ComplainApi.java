/*
 * Retrofit endpoints for a user's ban information and for appeals against reports. There are two
 * generations of appeal calls: the older ones key an appeal by report_obj_id alone, while the _new
 * ones key it by an obj_type code plus obj_id. Replies arrive as ResponseWrapper Observables,
 * mapped to ForbidInfo or ComplainInfo where typed and otherwise left as raw JsonElement.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.forbid.ComplainInfo;
import com.evneren.gugu.data.model.forbid.ForbidInfo;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ComplainApi {

    /**
     * 获取违禁信息
     */
    @POST("?m=Api&c=Report&a=get_user_ban_word")
    Observable<ResponseWrapper<ForbidInfo>> getUserForbidInfo();

    /**
     * 获取申诉信息
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Report&a=get_user_appeal_info")
    Observable<ResponseWrapper<ComplainInfo>> getAppealReportInfo(@Field("report_obj_id") String reportObjId);

    /**
     * 用户--发布申诉信息
     *
     * @param content     申诉内容
     * @param reportObjId 内容id
     * @param pics        申诉图集(Url以逗号隔开)
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Report&a=user_appeal")
    Observable<ResponseWrapper<JsonElement>> submitReportAppeal(
            @Field("report_obj_id") String reportObjId, @Field("message") String content,
            @Field("images") String pics
    );

    /**
     * 获取申诉信息
     *
     * @param objType 1：漫画，5：剧本，6：海报，9：封面，30：对象
     * @param objId   举报ID
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Report&a=get_user_appeal_info_new")
    Observable<ResponseWrapper<JsonElement>> getUserAppealDetail(@Field("obj_type") int objType, @Field("obj_id") String objId);

    /**
     * 用户--发布申诉信息
     *
     * @param objType 1：漫画，5：剧本，6：海报，9：封面，30：对象
     * @param objId     对象id
     * @param message   申诉内容
     * @param images    申诉图集(Url以逗号隔开)
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Report&a=user_appeal_new")
    Observable<ResponseWrapper<JsonElement>> submitUserAppeal(
            @Field("obj_type") int objType, @Field("obj_id") String objId,
            @Field("message") String message, @Field("images") String images
    );

}
