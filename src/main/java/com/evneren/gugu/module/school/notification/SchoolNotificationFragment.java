/*
 * A paged, pull-to-refresh list of notifications built on RefreshListFragment. createRequest
 * fetches one page, and the register binds each Notification to a row. The two comparison hooks
 * tell the base list which rows are the same item and which have changed. Each row shows the
 * sender's avatar and name, the text, the time and a picture. Tapping a row opens the related
 * video screen, chosen by subType.
 */
package com.evneren.gugu.module.school.notification;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lcodecore.tkrefreshlayout.utils.DensityUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.notification.Notification;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.school.shortvideo.detail.SchoolShortVideoListActivity;
import com.evneren.gugu.module.school.video.SchoolVideoActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class SchoolNotificationFragment extends RefreshListFragment {

    public static SchoolNotificationFragment newInstance() {
        SchoolNotificationFragment fragment = new SchoolNotificationFragment();
        // An empty argument bundle, so getArguments() is non-null for this fragment.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A 0.5dp divider is drawn between rows.
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(LinearLayoutManager.VERTICAL, DensityUtil.dp2px(getActivity(), 0.5f), R.color.color_f2f2f2));
    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        return toList(new NotificationRegister(R.layout.item_school_notification));
    }

    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object requestParam, int nextPage) {
        return RepositoryProvider.providerNotification()
                .listNotification(11, nextPage)
                .map(new Function<List<Notification>, List<Object>>() {
                    @Override
                    public List<Object> apply(List<Notification> notifications) {
                        List<Object> list = new ArrayList<>();
                        list.addAll(notifications);
                        return list;
                    }
                });
    }

    @Override
    protected boolean isDataItemTheSame(Object oldData, Object newData) {
        if (oldData instanceof Notification && newData instanceof Notification) {
            // The same notification means equal ids. The old item's id must be non-null, or equals
            // throws.
            return ((Notification) oldData).id.equals(((Notification) newData).id);
        }
        return false;
    }

    @Override
    protected boolean isDataItemContentsTheSame(Object oldData, Object newData) {
        // A row counts as unchanged when its time and text match. Changes to other fields, such as
        // the avatar or picture, do not trigger a rebind.
        return oldData instanceof Notification && newData instanceof Notification &&
                ((Notification) oldData).createdTime.equals(((Notification) newData).createdTime) &&
                ((Notification) oldData).content.equals(((Notification) newData).content);
    }

    private class NotificationRegister extends AbsRecyclerRegister<Notification> {

        public NotificationRegister(@LayoutRes int layoutRes) {
            super(layoutRes);
        }

        @Override
        public Class<? extends Notification> getDataClass() {
            return Notification.class;
        }

        @Override
        public BaseRecyclerHolder<Notification> onCreateHolder(View itemView, int viewType) {
            return new NotificationHolder(itemView, viewType);
        }

        @Override
        public
        @LayoutRes
        int getLayoutRes(Notification data) {
            return R.layout.item_school_notification;
        }

        private class NotificationHolder extends BaseRecyclerHolder<Notification> {

            UserAvatar userAvatar;
            TextView userName;
            TextView commentContent;
            TextView commentTime;
            SimpleDraweeView videoPic;

            public NotificationHolder(View itemView, int viewType) {
                super(itemView, viewType);
                userAvatar = (UserAvatar) getView(R.id.user_avatar);
                userName = (TextView) getView(R.id.tv_nickname);
                commentContent = (TextView) getView(R.id.tv_comment_content);
                commentTime = (TextView) getView(R.id.tv_comment_time);
                videoPic = (SimpleDraweeView) getView(R.id.iv_video_pic);
            }

            @Override
            public void setData(final Notification data) {
                super.setData(data);
                // Both image URLs go through QiniuUtil.fixQiniuServerUrl before loading.
                userAvatar.setUserAvatar(false, QiniuUtil.fixQiniuServerUrl(data.avatar));
                userAvatar.setIdentity(data.identityLevel);
                userName.setText(data.nickname);
                commentContent.setText(data.content);
                commentTime.setText(data.createdTime);
                videoPic.setImageURI(QiniuUtil.fixQiniuServerUrl(data.imgUrl));
                // A new listener is set on every bind so a recycled row opens the notification it
                // now shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(data.relationId)) {
                            // subType 1 opens SchoolVideoActivity and 2 or 3 opens the short video
                            // list. Any other value does nothing. An empty relationId shows a
                            // toast instead.
                            if (data.subType == 1) {
                                SchoolVideoActivity.open(getActivity(), data.relationId, data.data);
                            } else if (data.subType == 2 || data.subType == 3) {
                                SchoolShortVideoListActivity.open(getActivity(), data.relationId, data.data);
                            }
                        } else {
                            ToastUtils.show(getString(R.string.notification_no_content));
                        }
                    }
                });
            }
        }
    }

}
