/*
 * Fetches notifications and notice groups from NotificationApi and returns plain lists instead of
 * response envelopes. Each method runs unwrap, then process, then a map that returns the
 * envelope's list field. There are two ways of paging: a page number with a group, and a last-seen
 * id cursor.
 */
package com.evneren.gugu.data.repository;

import com.evneren.gugu.data.model.notification.NoticeGroup;
import com.evneren.gugu.data.model.notification.NoticeMessage;
import com.evneren.gugu.data.model.notification.NoticeMessageList;
import com.evneren.gugu.data.model.notification.Notification;
import com.evneren.gugu.data.model.notification.NotificationList;
import com.evneren.gugu.data.remote.api.NotificationApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

public class NotificationRepository extends ResponseRepository<NotificationApi> {

    /**
     * Separate from MovieRepository.PAGE_SIZE, although both are 30. Both notification list calls
     * send it as the page size.
     */
    private static final int PAGE_SIZE = 30;

    public NotificationRepository(NotificationApi api) {
        super(api);
    }

    public Observable<List<Notification>> listNotification(int page,int group) {
        // Sends page, group, PAGE_SIZE and a fixed 3, in that order.
        return api.listNotificationByOld(page,group, PAGE_SIZE,3)
                .compose(ResponseRepository.<NotificationList>unwrap())
                .compose(ResponseRepository.<NotificationList>process())
                .map(new Function<NotificationList, List<Notification>>() {
                    @Override
                    public List<Notification> apply(NotificationList notificationList) {
                        return notificationList.list;
                    }
                });
    }

    public Observable<List<NoticeMessage>> listNotificationByNew(int group,String lastId) {
        // Pages by lastId instead of a page number, with the same PAGE_SIZE.
        return api.listNotificationByNew(group,lastId, PAGE_SIZE)
                .compose(ResponseRepository.<NoticeMessageList>unwrap())
                .compose(ResponseRepository.<NoticeMessageList>process())
                .map(new Function<NoticeMessageList, List<NoticeMessage>>() {
                    @Override
                    public List<NoticeMessage> apply(NoticeMessageList notificationList) {
                        return notificationList.list;
                    }
                });
    }

    public Observable<List<NoticeGroup.NoticeGroupInfo>> listNoticeGroup(){
        // The group list takes a fixed "2" and has no paging.
        return api.listNoticeGroup("2")
                .compose(ResponseRepository.<NoticeGroup>unwrap())
                .compose(ResponseRepository.<NoticeGroup>process())
                .map(new Function<NoticeGroup, List<NoticeGroup.NoticeGroupInfo>>() {

                    @Override
                    public List<NoticeGroup.NoticeGroupInfo> apply(NoticeGroup noticeGroup) {
                        return noticeGroup.items;
                    }
                });

    }
}
