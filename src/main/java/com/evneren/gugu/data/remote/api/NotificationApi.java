/*
 * Declares Retrofit GET endpoints for notifications: the grouped summary for the home page, and
 * two ways to list one group's messages, each returning an RxJava Observable.
 */
package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.notification.NoticeGroup;
import com.evneren.gugu.data.model.notification.NoticeMessageList;
import com.evneren.gugu.data.model.notification.NotificationList;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * listNotificationByNew continues from a last_id with a page size, while listNotificationByOld
 * takes a page number and an int version. listNoticeGroup sends its version as a String.
 */
public interface NotificationApi {

    /**
     * 首页通知信息分组
     */
    @GET("?m=Api&c=Notification&a=notification_page")
    Observable<ResponseWrapper<NoticeGroup>> listNoticeGroup(
            @Query("version") String version
    );

    /**
     * 根据分组编号获取通知消息列表
     */
    @GET("?m=Api&c=Notification&a=notification_category_page_new")
    Observable<ResponseWrapper<NoticeMessageList>> listNotificationByNew(
            @Query("type") int type,
            @Query("last_id") String id,
            @Query("pagesize") int pageSize
    );

    /**
     * 根据分组编号获取通知消息列表(按页码)
     */
    @GET("?m=Api&c=Notification&a=notification_category_page")
    Observable<ResponseWrapper<NotificationList>> listNotificationByOld(
            @Query("type") int type,
            @Query("page") int page,
            @Query("pagesize") int pageSize,
            @Query("version") int version
    );
}
