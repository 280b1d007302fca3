/*
 * Loads pages of notifications for the message list, choosing the repository call by the type read
 * from the launch bundle. onReady stores the type, passes it to the view, then calls refresh, so
 * type is assigned before that refresh. Types 1, 2, 5 and 6 page by the id of the last message
 * received, kept in lastId between calls. Other types page by page number. Both paths copy the
 * result into a list of Object for the generic list view.
 */
package com.evneren.gugu.modules.message.info;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.notification.NoticeMessage;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;
import com.evneren.lib.core.common.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

class MessageInfoListPresenter extends ListMvpPresenter<MessageInfoListPresenter.View, Object> {

    /**
     * Category from EXTRA_TYPE; it is 0 when the bundle is null or lacks the key.
     */
    private int type;
    /**
     * Id of the last item of the latest non-empty cursor page. Page 1 passes null instead of this
     * value.
     */
    private String lastId;

    MessageInfoListPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    public void onReady(@Nullable Bundle bundle) {
        super.onReady(bundle);
        type = bundle != null ? bundle.getInt("EXTRA_TYPE", 0) : 0;
        getView().setType(type);

        refresh();
    }

    @Override
    protected Observable<List<Object>> loadData(int page) {
        // For each of these four types, newType ends equal to type; -1 is only its starting value.
        if (type == 1 || type == 2 || type == 5 || type == 6) {
            int newType = -1;
            if (type == 1) {
                newType = 1;
            } else if (type == 2) {
                newType = 2;
            } else if (type == 5) {
                newType = 5;
            } else if (type == 6) {
                newType = 6;
            }

            // These types are paged by the id of the last loaded message
            return RepositoryProvider.providerNotification()
                    .listNotificationByNew(newType, page <= 1 ? null : lastId)
                    .map((Function<List<NoticeMessage>, List<Object>>) list -> {
                        // An empty page leaves lastId unchanged, so the next request reuses the
                        // previous cursor.
                        if (!CollectionUtils.isEmpty(list)) {
                            lastId = list.get(list.size() - 1).id;
                        }
                        return new ArrayList<>(list);
                    });
        } else {
            // Every other type, including the default 0, is paged by number.
            return RepositoryProvider.providerNotification()
                    .listNotification(type, page)
                    .map(list -> new ArrayList<>(list));
        }
    }

    interface View extends ListMvpView<Object> {

        void setType(int type);
    }
}
