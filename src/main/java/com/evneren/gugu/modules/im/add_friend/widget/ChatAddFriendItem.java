/*
 * Binds one candidate user per row in the add-friend list: avatar with VIP and identity marks,
 * level, nickname, phone number and a status action. The register maps ChatAddFriendVal items to
 * the chat_add_friend_item layout. Each holder caches its views once. On every bind it restyles
 * the status label, hides that label on the signed-in user's own row, and installs click handlers
 * that open the user's profile or, for status 0, the friend request flow.
 */
package com.evneren.gugu.modules.im.add_friend.widget;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.im.add_friend.domain.ChatAddFriendVal;
import com.evneren.gugu.modules.im.contact.apply.NewApplyAsFriendActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;

public class ChatAddFriendItem extends AbsSingleRecyclerRegister<ChatAddFriendVal> {

    public ChatAddFriendItem() {
        super(R.layout.chat_add_friend_item);
    }

    @Override
    public Class<? extends ChatAddFriendVal> getDataClass() {
        return ChatAddFriendVal.class;
    }

    @Override
    public BaseRecyclerHolder<ChatAddFriendVal> onCreateHolder(View itemView, int type) {
        return new ChatAddFriendHolder(itemView, type);
    }

    /**
     * Views are found once per holder, but holders are recycled, so every bind must reset the
     * visibility, styling and listeners left behind by a previous row.
     */
    private class ChatAddFriendHolder extends BaseRecyclerHolder<ChatAddFriendVal> {
        private UserAvatar mUserAvatar;
        private UserLevelView mUserLevelView;
        private TextView mTvName;
        private TextView mTvDesc;
        private TextView mTvStatus;

        ChatAddFriendHolder(View itemView, int type) {
            super(itemView, type);
            mUserAvatar = (UserAvatar) getView(R.id.user_avatar);
            mUserLevelView = (UserLevelView) getView(R.id.user_level);
            mTvName = getTextView(R.id.tv_name);
            mTvDesc = getTextView(R.id.tv_desc);
            mTvStatus = getTextView(R.id.tv_status);
        }

        @Override
        public void setData(final ChatAddFriendVal data) {
            super.setData(data);
            // An is_vip value of 1 turns on the VIP avatar style, and the avatar URL is requested
            // for a 30dp display size.
            mUserAvatar.setUserAvatar(data.is_vip == 1, TPUtil.parseAvatarForSize(data.avatar, ScreenUtil.dpToPx(30f)));
            mUserAvatar.setIdentity(data.identityLevel);
            mUserLevelView.setLevel(data.userLevel);
            mTvName.setText(data.nickname);
            mTvDesc.setText(data.mobile);

            // recycled holders may have hidden the status view before
            mTvStatus.setVisibility(View.VISIBLE);
            // Status 0 shows a bordered greeting button with 12dp horizontal and 5dp vertical
            // padding. Statuses 1 and 2 show plain grey text for a pending and an added friend,
            // and they clear the background and padding so a recycled status-0 style does not leak
            // in.
            if (data.status == 0) {
                mTvStatus.setBackgroundResource(R.drawable.bg_ffffff_corner_14_border_fc6970);
                mTvStatus.setTextColor(ContextCompat.getColor(mTvStatus.getContext(), R.color.color_fc6970));
                mTvStatus.setPadding(ScreenUtil.dpToPx(12f), ScreenUtil.dpToPx(5f), ScreenUtil.dpToPx(12f), ScreenUtil.dpToPx(5f));
                mTvStatus.setText("打招呼");
            } else if (data.status == 1) {
                mTvStatus.setBackgroundResource(0);
                mTvStatus.setTextColor(ContextCompat.getColor(mTvStatus.getContext(), R.color.color_999999));
                mTvStatus.setPadding(0, 0, 0, 0);
                mTvStatus.setText("等待对方添加");
            } else if (data.status == 2) {
                mTvStatus.setBackgroundResource(0);
                mTvStatus.setTextColor(ContextCompat.getColor(mTvStatus.getContext(), R.color.color_999999));
                mTvStatus.setPadding(0, 0, 0, 0);
                mTvStatus.setText("已添加");
            } else {
                mTvStatus.setVisibility(View.GONE);
            }

            // A row for the current user never shows the status, whatever its value, because this
            // check runs after all the status styling.
            if (data.user_id.equals(SettingsManagement.getUserId())) {
                mTvStatus.setVisibility(View.GONE);
            }

            mUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnotherNewActivity.open(view.getContext(), data.user_id);
                }
            });

            // Clicks act only when this bind's status is 0. A registered user goes to the friend
            // application page for this user id, and an unregistered one is sent to the welcome
            // screen instead.
            mTvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (data.status == 0) {
                        if (Settings.isRegistered()) {
                            NewApplyAsFriendActivity.openNormal(new ContextProxy(view.getContext()), data.user_id, false);
                        } else {
                            WelcomeActivity.openWelcome(view.getContext(), true);
                        }
                    }
                }
            });
        }
    }
}
