/*
 * Registers a recycler row type for ChatGroupMemberVal items using the chat_setting_user_item
 * layout. MemberHolder binds the avatar with its VIP flag and identity level, the level badge and
 * the nickname. A tap opens the member's page by user_id.
 */
package com.evneren.gugu.modules.im.group.widget;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.im.group.domain.ChatGroupMemberVal;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

/**
 * A row of the group member list: avatar, level and name. A tap opens the member's page.
 */
public class ChatGroupMemberListItem extends AbsSingleRecyclerRegister<ChatGroupMemberVal> {

    public ChatGroupMemberListItem() {
        super(R.layout.chat_setting_user_item);
    }

    @Override
    public Class<? extends ChatGroupMemberVal> getDataClass() {
        return ChatGroupMemberVal.class;
    }

    @Override
    public BaseRecyclerHolder<ChatGroupMemberVal> onCreateHolder(View root, int layout) {
        return new MemberHolder(root, layout);
    }

    private class MemberHolder extends BaseRecyclerHolder<ChatGroupMemberVal> {

        private UserAvatar mUserAvatar = (UserAvatar) getView(R.id.user_avatar);
        private UserLevelView mUserLevelView = (UserLevelView) getView(R.id.user_level);
        private TextView mTvName = getTextView(R.id.tv_name);

        MemberHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            // The click reads getData() when tapped, so a recycled holder opens the member it
            // currently shows. A null item does nothing.
            itemView.setOnClickListener(v -> {
                if (getData() != null) {
                    AnotherNewActivity.open(v.getContext(), getData().user_id);
                }
            });
        }

        @Override
        public void setData(ChatGroupMemberVal data) {
            super.setData(data);
            // A null item leaves the previous member's avatar, level and name in place.
            if (data != null) {
                // Only is_vip equal to 1 counts as VIP. The avatar URL is requested for 45dp
                // converted to pixels for this screen.
                mUserAvatar.setUserAvatar(data.is_vip == 1, TPUtil.parseAvatarForSize(data.avatar, ScreenUtil.dpToPx(45)));
                mUserAvatar.setIdentity(data.identityLevel);
                mUserLevelView.setLevel(data.userLevel);
                mTvName.setText(data.nickname);
            }
        }
    }
}
