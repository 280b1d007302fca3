/*
 * Declares role-voting endpoints. Read calls use GET with query parameters. The three vote actions
 * use form-encoded POST, and each returns a RoleVote.
 */
package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.star.RoleSupportDetail;
import com.evneren.gugu.data.model.star.RoleVote;
import com.evneren.gugu.data.model.star.RoleVoteInfo;
import com.evneren.gugu.data.model.star.StarVoteVo;
import com.evneren.gugu.data.model.star.UserSupportInfo;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface StarApi {
    @GET("?m=Api&c=RoleVote&a=get_role_vote_homepage")
    Observable<ResponseWrapper<RoleVoteInfo>> getRoleVoteHomepage(@Query("group_id") String groupId);

    @GET("?m=Api&c=RoleVote&a=get_role_support_info")
    Observable<ResponseWrapper<RoleSupportDetail>> getRoleSupportInfo(@Query("role_id") String roleId);

    /**
     * Pages by number: page and pagesize are ints, so both are always sent, while role_id is
     * dropped from the URL if it is null.
     */
    @GET("?m=Api&c=RoleVote&a=get_support_user_list")
    Observable<AutoResponseWrapper<List<UserSupportInfo>>> getSupportUserList(@Query("role_id") String roleId,
                                                                              @Query("page") int page,
                                                                              @Query("pagesize") int pageSize);

    @GET("?m=Api&c=RoleVote&a=get_charge_vote_homepage")
    Observable<ResponseWrapper<StarVoteVo>> getChargeVoteHomepage(@Query("role_id") String roleId);

    @FormUrlEncoded
    @POST("?m=Api&c=RoleVote&a=share_vote")
    Observable<ResponseWrapper<RoleVote>> shareVote(@Field("role_id") String roleId);

    @FormUrlEncoded
    @POST("?m=Api&c=RoleVote&a=vote")
    Observable<ResponseWrapper<RoleVote>> freeVote(@Field("role_id") String roleId);

    /**
     * buyVote sends type_id and role_id together in the form body. shareVote, freeVote and buyVote
     * differ only in server action and fields, and all three share the RoleVote result type.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=RoleVote&a=buy_vote")
    Observable<ResponseWrapper<RoleVote>> buyVote(@Field("type_id") String typeId,
                                                  @Field("role_id") String roleId);
}
