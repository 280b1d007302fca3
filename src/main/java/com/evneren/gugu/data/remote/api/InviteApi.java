/*
 * Declares the Task endpoints for invitation rewards: a form POST that claims an award for a
 * grade, a GET for the invite task page and a paged GET for invitees.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.invite.InviteInfo;
import com.evneren.gugu.data.model.invite.Invitee;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface InviteApi {

    /**
     * The grade is posted as an int form field and the reply stays raw JsonElement, so the caller
     * reads the award from it.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Task&a=get_invite_award_new")
    Observable<ResponseWrapper<JsonElement>> getInviteAwardNew(@Field("grade") int grade);

    /**
     * 获取邀请任务首页接口
     */
    @GET("?m=Api&c=Task&a=my_invite_task_info_new")
    Observable<AutoResponseWrapper<InviteInfo>> getInviteInfo();

    /**
     * 获取所有被邀请人接口
     */
    @GET("?m=Api&c=Task&a=my_invitee_list_new")
    Observable<AutoResponseWrapper<List<Invitee>>> myInviteeListNew(@Query("page") int page, @Query("pagesize") int pagesize);
}
