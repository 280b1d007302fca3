/*
 * Binds one ChatSearchUserVal into a row of the friend search list, registered with the list
 * adapter by its data class. Each bind fills avatar, level, name and work and fan counts, then
 * styles a status label from friend_status and wires clicks: the avatar opens the user's page, and
 * the label starts a friend request or, when not logged in, the welcome screen.
 */
package com.evneren.gugu.module.search.friend;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.im.contact.apply.NewApplyAsFriendActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;

public class ChatSearchFriendItem extends AbsSingleRecyclerRegister<ChatSearchUserVal> {
    public ChatSearchFriendItem() {
        super(R.layout.chat_add_friend_item);
    }

    @Override
    public Class<? extends ChatSearchUserVal> getDataClass() {
        return ChatSearchUserVal.class;
    }

    @Override
    public BaseRecyclerHolder<ChatSearchUserVal> onCreateHolder(View view, int viewType) {
        return new ChatAddFriendHolder(view, viewType);
    }

    private class ChatAddFriendHolder extends BaseRecyclerHolder<ChatSearchUserVal> {

        private UserAvatar mUserAvatar;
        private UserLevelView mUserLevelView;
        private TextView mTvName;
        private TextView mTvDesc;
        private TextView mTvStatus;

        ChatAddFriendHolder(View itemView, int viewType) {
            super(itemView, viewType);

            mUserAvatar = (UserAvatar) getView(R.id.user_avatar);
            mUserLevelView = (UserLevelView) getView(R.id.user_level);
            mTvName = getTextView(R.id.tv_name);
            mTvDesc = getTextView(R.id.tv_desc);
            mTvStatus = getTextView(R.id.tv_status);
        }

        @Override
        public void setData(final ChatSearchUserVal data) {
            super.setData(data);
            // The VIP flag is is_vip == 1, and the avatar URL is requested for a 30dp size.
            mUserAvatar.setUserAvatar(data.is_vip == 1, TPUtil.parseAvatarForSize(data.avatar, ScreenUtil.dpToPx(30)));
            mUserAvatar.setIdentity(data.identityLevel);
            mUserLevelView.setLevel(data.userLevel);
            mTvName.setText(data.nickname);

            // The counts are strings from the response and are joined as received.
            String desc = "作品：" + data.work_num + "  粉丝：" + data.fans_num;

            mTvDesc.setText(desc);
            // 复用的视图可能之前被隐藏
            mTvStatus.setVisibility(View.VISIBLE);
            // Status 0 gets a bordered, padded button look in the accent colour; 1 and 2 become
            // plain grey text with background and padding removed, which also undoes button
            // styling left on a reused row; any other value hides the label.
            if (data.friend_status == 0) {
                mTvStatus.setBackgroundResource(R.drawable.bg_ffffff_corner_14_border_fc6970);
                mTvStatus.setTextColor(ContextCompat.getColor(mTvStatus.getContext(), R.color.color_fc6970));
                mTvStatus.setPadding(ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(5),
                        ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(5));
                mTvStatus.setText("打招呼");
            } else if (data.friend_status == 1) {
                mTvStatus.setBackgroundResource(0);
                mTvStatus.setTextColor(ContextCompat.getColor(mTvStatus.getContext(), R.color.color_999999));
                mTvStatus.setPadding(0, 0, 0, 0);
                mTvStatus.setText("等待对方添加");
            } else if (data.friend_status == 2) {
                mTvStatus.setBackgroundResource(0);
                mTvStatus.setTextColor(ContextCompat.getColor(mTvStatus.getContext(), R.color.color_999999));
                mTvStatus.setPadding(0, 0, 0, 0);
                mTvStatus.setText("已添加");
            } else {
                mTvStatus.setVisibility(View.GONE);
            }

            // A row for the logged-in user never shows a status label, whatever friend_status
            // says; user_id must be non-null because equals is called on it.
            if (data.user_id.equals(SettingsManagement.getUserId())) {
                mTvStatus.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind so a click uses the data bound now, not that of
            // a row this holder showed earlier.
            mUserAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnotherNewActivity.open(v.getContext(), data.user_id);
                }
            });
            mTvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only status 0 reacts to a tap; the grey states do nothing.
                    if (data.friend_status == 0) {
                        // The context is wrapped in a ContextProxy for the request screen, and the
                        // final false is passed as is.
                        if (SettingsManagement.isLogin())
                            NewApplyAsFriendActivity.openNormal(new ContextProxy(v.getContext()), data.user_id, false);
                        else {
                            WelcomeActivity.openWelcome(v.getContext(), true);
                        }
                    }
                }
            });
        }
    }
}
