/*
 * Binds one search result row: an avatar with a VIP flag, a level, the nickname, work and fan
 * counts, and a status label whose style and text depend on friend_status. Tapping the avatar
 * opens AnotherNewActivity for that user_id. Tapping the label acts only when friend_status is 0:
 * registered users go to ApplyAsFriendActivity and everyone else goes to the welcome screen. The
 * label is hidden for any other friend_status value and on the signed-in user's own row.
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
import com.evneren.gugu.modules.im.add_friend.domain.ChatSearchUserVal;
import com.evneren.gugu.modules.im.contact.apply.ApplyAsFriendActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

public class ChatSearchFriendItem extends AbsSingleRecyclerRegister<ChatSearchUserVal> {

    public ChatSearchFriendItem() {
        super(R.layout.chat_add_friend_item);
    }

    @Override
    public Class<? extends ChatSearchUserVal> getDataClass() {
        return ChatSearchUserVal.class;
    }

    @Override
    public BaseRecyclerHolder<ChatSearchUserVal> onCreateHolder(View root, int layout) {
        return new ChatAddFriendHolder(root, layout);
    }

    private class ChatAddFriendHolder extends BaseRecyclerHolder<ChatSearchUserVal> {

        private UserAvatar mUserAvatar;
        private TextView mTvName;
        private TextView mTvDesc;
        private TextView mTvStatus;
        private UserLevelView mUserLevelView;

        /**
         * The views are looked up once per holder and then reused for every row the holder binds.
         */
        ChatAddFriendHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            mUserAvatar = (UserAvatar) getView(R.id.user_avatar);
            mUserLevelView = (UserLevelView) getView(R.id.user_level);
            mTvName = getTextView(R.id.tv_name);
            mTvDesc = getTextView(R.id.tv_desc);
            mTvStatus = getTextView(R.id.tv_status);
        }

        @Override
        public void setData(final ChatSearchUserVal data) {
            super.setData(data);

            // The avatar URL goes through parseAvatarForSize with 30 dp in pixels, so the image
            // fits the avatar size.
            mUserAvatar.setUserAvatar(data.is_vip == 1,
                    TPUtil.parseAvatarForSize(data.avatar,
                            ScreenUtil.dpToPx(30)));

            mUserLevelView.setLevel(data.userLevel);

            mTvName.setText(data.nickname);
            // For example, a work_num of "12" and a fans_num of "3" give "作品：12  粉丝：3".
            String desc = "作品：" + data.work_num + "  粉丝：" + data.fans_num;
            mTvDesc.setText(desc);
            // 复用的视图可能之前被隐藏过
            mTvStatus.setVisibility(View.VISIBLE);
            // friend_status 0 可加好友，1 等待对方添加，2 已为好友
            if (data.friend_status == 0) {
                mTvStatus.setBackgroundResource(R.drawable.bg_ffffff_corner_14_border_fc6970);
                mTvStatus.setTextColor(ContextCompat.getColor(mTvStatus.getContext(), R.color.color_fc6970));
                mTvStatus.setPadding(ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(5), ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(5));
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
            } else{
                mTvStatus.setVisibility(View.GONE);
            }

            // This check comes after the status branches, so the user's own row hides the label
            // whatever its status. equals is called on user_id, so user_id must not be null.
            if (data.user_id.equals(SettingsManagement.getUserId())) {
                mTvStatus.setVisibility(View.GONE);
            }

            // The listeners are set again on every bind and capture the current data, so a
            // recycled holder acts on the row it now shows.
            mUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnotherNewActivity.open(view.getContext(), data.user_id);
                }
            });

            mTvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on status 1 or 2 do nothing. Settings.isRegistered is read at tap time,
                    // not at bind time.
                    if (data.friend_status == 0) {
                        if (Settings.isRegistered()) {
                            ApplyAsFriendActivity.open(view.getContext(), data.user_id);
                        } else {
                            WelcomeActivity.openWelcome(view.getContext(), true);
                        }
                    }
                }
            });

        }
    }

}
