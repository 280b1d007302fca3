/*
 * Registers a recycler row type for ChatFriendInfoVal items. It uses the same
 * chat_setting_user_item layout as ChatSettingUserItem, but its holder binds only the avatar, the
 * level and the nickname. Rows get no tag label text and no click handling. When data is null,
 * binding is skipped and the views keep their earlier content.
 */
package com.evneren.gugu.modules.im.friend.widget;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.im.friend.domain.ChatFriendInfoVal;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

public class ChatUserItem extends AbsSingleRecyclerRegister<ChatFriendInfoVal> {

    public ChatUserItem() {
        // This register shares its row layout with ChatSettingUserItem, so both registers look up
        // the same view ids.
        super(R.layout.chat_setting_user_item);
    }

    @Override
    public Class<? extends ChatFriendInfoVal> getDataClass() {
        return ChatFriendInfoVal.class;
    }

    @Override
    public BaseRecyclerHolder<ChatFriendInfoVal> onCreateHolder(View root, int layout) {
        return new ChatUserHolder(root, layout);
    }

    private class ChatUserHolder extends BaseRecyclerHolder<ChatFriendInfoVal> {

        private UserAvatar mUserAvatar = (UserAvatar) getView(R.id.user_avatar);
        private UserLevelView mUserlLevelView = (UserLevelView) getView(R.id.user_level);
        private TextView mTvName = getTextView(R.id.tv_name);
        private TextView mTvType = getTextView(R.id.tv_type);

        ChatUserHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
        }

        @Override
        public void setData(ChatFriendInfoVal data) {
            super.setData(data);
            if (data != null) {
                // The VIP badge is shown only when is_vip equals 1. The avatar URL is sized for
                // 45dp, converted to pixels.
                mUserAvatar.setUserAvatar(data.is_vip == 1, TPUtil.parseAvatarForSize(data.avatar, ScreenUtil.dpToPx(45)));
                mUserlLevelView.setLevel(data.userLevel);
                mTvName.setText(data.nickname);
            }
        }
    }

}
