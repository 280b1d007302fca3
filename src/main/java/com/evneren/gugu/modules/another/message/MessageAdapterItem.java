/*
 * Binds one Notification into the notification-message row and opens the related detail screen
 * when the row is tapped. bindData fills the avatar, identity mark, title, content and date,
 * colours title and content by read status, and stores the Notification as the root view's tag.
 * onClick reads that tag back, so a single instance can act as the click listener for every bound
 * row without looking up adapter positions.
 */
package com.evneren.gugu.modules.another.message;

import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.notification.Notification;
import com.evneren.gugu.module.subscribe.detail.CircleOfConcernDetailActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.app.ResourcesUtils;

class MessageAdapterItem extends AbsSingleRecyclerRegister<Notification> implements View.OnClickListener {

    /**
     * A status of 0 gives this grey for both title and message; any other status value takes the
     * two unread colours below.
     */
    private static final int COLOR_READ = ResourcesUtils.getColor(R.color.color_999999);
    private static final int COLOR_UNREAD = ResourcesUtils.getColor(R.color.color_222222);
    private static final int COLOR_UNREAD_TITLE = ResourcesUtils.getColor(R.color.color_5b90b5);

    MessageAdapterItem() {
        super(R.layout.item_notification_message);
    }

    @Override
    public Class<Notification> getDataClass() {
        return Notification.class;
    }

    @Override
    public void bindData(BaseRecyclerHolder<Notification> holder, Notification item) {
        super.bindData(holder, item);

        UserAvatar userAvatar = holder.getView(R.id.sdv_image);
        // The avatar URL is passed through QiniuUtil with a 30 by 30 size before it is loaded.
        userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(item.avatar, 30, 30));
        userAvatar.setIdentity(item.identityLevel);
        holder.getTextView(R.id.tv_title).setText(item.title);
        holder.getTextView(R.id.tv_message).setText(item.content);
        holder.getTextView(R.id.tv_date).setText(item.createdTime);
        holder.getTextView(R.id.tv_title).setTextColor(item.status == 0 ? COLOR_READ : COLOR_UNREAD_TITLE);
        holder.getTextView(R.id.tv_message).setTextColor(item.status == 0 ? COLOR_READ : COLOR_UNREAD);

        // onClick depends on this tag to know which Notification the shared listener fired for;
        // rows are recycled, and each rebind overwrites the tag with the current item.
        holder.getView(R.id.root_view).setTag(item);
        holder.getView(R.id.root_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_view:
                Notification notification = (Notification) v.getTag();
                // A tap on a row whose relationId is null or empty does nothing, so notifications
                // that point to no item stay inert.
                if (notification != null && !TextUtils.isEmpty(notification.relationId)) {
                    CircleOfConcernDetailActivity.openByComment(v.getContext(), notification.relationId, notification.data);
                }
                break;
        }
    }
}
