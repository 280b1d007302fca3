package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.cooperation.ApplyUnread;
import com.evneren.gugu.data.model.cooperation.ArtInfo;
import com.evneren.gugu.data.model.cooperation.CooperationDetail;
import com.evneren.gugu.data.model.cooperation.CooperationResult;
import com.evneren.gugu.data.model.cooperation.CooperationWorks;
import com.evneren.gugu.data.model.cooperation.FilterCooperation;
import com.evneren.gugu.data.model.cooperation.FilterOption;
import com.evneren.lib.data.response.AutoResponseWrapper;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CooperationApi {

    /**
     * 获取论坛绘图大赛等活动的群组列表
     *
     * @param listType 群组列表类型（1论坛大赛，2绘图大赛，3单日投稿，4单日投稿首页列表）
     * @param page 当前页，初始化页数是1
     * @param pagesize 每页显示的总数
     * @return 群组列表
     */
    @GET("?m=Api&c=Cooperation&a=group_list")
    Observable<AutoResponseWrapper<List<ArtInfo>>> getGroupList(
            @Query("list_type") int listType,
            @Query("page") int page,
            @Query("pagesize") int pagesize
    );


    /**
     * 获取申请未读数量
     *
     * @return 未读数量
     */
    @GET("?m=Api&c=Cooperation&a=get_cooperater_unread")
    Observable<AutoResponseWrapper<ApplyUnread>> findApplyUnread();

    /**
     * 获取征集信息列表
     *
     * @param page     当前页
     * @param pagesize 每页显示的总数
     * @return 征集信息列表
     */
    @GET("?m=Api&c=Cooperation&a=get_cooperation_message_list")
    Observable<AutoResponseWrapper<List<CooperationWorks>>> listMessage(
            @Query("page") int page,
            @Query("pagesize") int pagesize
    );

    /**
     * 获取合作作品列表
     *
     * @param page     当前页
     * @param pagesize 每页显示的总数
     * @return 合作作品列表
     */
    @GET("?m=Api&c=Cooperation&a=cooperation_list")
    Observable<AutoResponseWrapper<List<CooperationWorks>>> listWorks(
            @Query("page") int page,
            @Query("pagesize") int pagesize
    );

    /**
     * 获取筛选标题和标签
     *
     * @return 筛选标题和标签
     */
    @GET("?m=Api&c=Cooperation&a=cooperation_filter_menu")
    Observable<AutoResponseWrapper<FilterOption>> listFilterOption();

    /**
     * 根据类型 标签 性别进行筛选
     *
     * @param cooperationType 合作类型ID
     * @param sex             性别
     * @param tagIds          标签ID string：多个合作类别用逗号分隔
     * @param sort            排序(新：new | 活：hot)
     * @param page            当前请求页
     * @param pagesize        每页显示的总数
     * @return 筛选列表
     */
    @GET("?m=Api&c=Cooperation&a=cooperation_filter_list")
    Observable<AutoResponseWrapper<List<FilterCooperation>>> listFilter(
            @Query("cooperation_type") int cooperationType,
            @Query("author_sex") String sex,
            @Query("tag_id") String tagIds,
            @Query("sort")String sort,
            @Query("page") int page,
            @Query("pagesize") int pagesize
    );

    /**
     * 搜索合作列表
     *
     * @param cooperationType 合作ID
     * @param keywords        查询参数
     * @param page            当前页
     * @param pagesize        每页显示的总数
     * @return 搜索合作列表
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Cooperation&a=cooperation_search")
    Observable<AutoResponseWrapper<List<FilterCooperation>>> search(
            @Field("cooperation_type") int cooperationType,
            @Field("keyword") String keywords,
            @Field("page") int page,
            @Field("pagesize") int pagesize
    );

    /**
     * 检查用户是否正在合作
     *
     * @return 合作详情列表
     */
    @GET("?m=Api&c=Cooperation&a=check_user_is_cooperate")
    Observable<AutoResponseWrapper<List<CooperationDetail>>> checkCooperationState();

    /**
     * 同意合作
     *
     * @param id 申请ID
     * @return 是否成功
     */
    @POST("?m=Api&c=Cooperation&a=accept_cooperation")
    Observable<ResponseWrapper<CooperationResult>> acceptCooperation(@Query("apply_id") String id);

    /**
     * 拒绝合作
     *
     * @param id     申请ID
     * @param reason 拒绝理由
     * @return 是否成功
     */
    @POST("?m=Api&c=Cooperation&a=refuse_cooperation")
    Observable<ResponseWrapper<CooperationResult>> refuseCooperation(
            @Query("apply_id") String id,
            @Query("message") String reason
    );

    /**
     * 停止合作
     *
     * @param id     合作关系ID
     * @param reason 停止理由
     * @return 是否成功
     */
    @POST("?m=Api&c=Cooperation&a=end_cooperation")
    Observable<ResponseWrapper<CooperationResult>> stopCooperation(@Query("relation_id") String id, @Query("message") String reason);
}
