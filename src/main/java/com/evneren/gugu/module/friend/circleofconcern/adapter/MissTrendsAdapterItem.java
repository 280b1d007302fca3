package com.evneren.gugu.module.friend.circleofconcern.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.subscribed.ConcernUserMessage;
import com.evneren.gugu.data.model.subscribed.MissTrends;
import com.evneren.gugu.module.subscribe.SubscribedUserInfoActivity;
import com.evneren.gugu.modules.another.message.TrendMessageListActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.List;

/**
 * The top row of the circle of concern: my unread trend messages, and the users whose trends I
 * may have missed, each with its unread count.
 */
public class MissTrendsAdapterItem extends AdapterItem<MissTrends> {

    @Override
    protected int getLayoutResId(@NonNull MissTrends data) {
        return R.layout.item_circle_of_concern_miss_trends;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull MissTrends data, int position) {
        View messageView = helper.getView(R.id.message_view);
        final ConcernUserMessage message = data.message;
        if (message != null && message.unreadNum > 0) {
            messageView.setVisibility(View.VISIBLE);
            UserAvatar messageAvatar = (UserAvatar) helper.getView(R.id.message_user_avatar);
            if (message.userInfo != null) {
                messageAvatar.setUserAvatar(message.userInfo.isVip == 1, TPUtil.parseImg(message.userInfo.avatar, 30, 30));
                messageAvatar.setIdentity(message.userInfo.identityLevel);
            }
            ((TextView) helper.getView(R.id.message_text)).setText(message.unreadNum + "条新消息");
            messageView.setOnClickListener(v -> {
                message.unreadNum = 0;
                messageView.setVisibility(View.GONE);
                TrendMessageListActivity.open(v.getContext());
            });
        } else {
            messageView.setVisibility(View.GONE);
        }

        ViewGroup userList = (ViewGroup) helper.getView(R.id.ll_miss_users);
        View missView = helper.getView(R.id.miss_concern_view);
        userList.removeAllViews();
        List<ConcernUserMessage> users = data.users;
        if (users == null || users.isEmpty()) {
            missView.setVisibility(View.GONE);
            return;
        }
        missView.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(userList.getContext());
        for (final ConcernUserMessage userMessage : users) {
            View item = inflater.inflate(R.layout.recycler_item_miss_user_avatar, userList, false);
            UserAvatar avatar = (UserAvatar) item.findViewById(R.id.user_avatar);
            final TextView redDot = (TextView) item.findViewById(R.id.unread_dot);
            final UserInfo user = userMessage.userInfo;
            if (user != null) {
                avatar.setUserAvatar(user.isVip == 1, TPUtil.parseImg(user.avatar, 42, 42));
                avatar.setIdentity(user.identityLevel);
                avatar.setOnClickListener(v -> {
                    userMessage.dotCleared = true;
                    redDot.setVisibility(View.GONE);
                    SubscribedUserInfoActivity.open(v.getContext(), user.id, user.nickname, userMessage.unreadNum);
                });
            }
            if (!userMessage.dotCleared && userMessage.unreadNum > 0) {
                redDot.setText(userMessage.unreadNum > 99 ? "99+" : String.valueOf(userMessage.unreadNum));
                redDot.setVisibility(View.VISIBLE);
            } else {
                redDot.setVisibility(View.GONE);
            }
            userList.addView(item);
        }
    }
}
