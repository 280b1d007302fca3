/*
 * Registers a recycler row type for ChatFriendInfoVal items that uses the chat_setting_user_item
 * layout. The register creates a ChatUserHolder for each row. On every bind, the holder fills in
 * the avatar, level, nickname and a tag label, and makes the whole row open AnotherNewActivity for
 * that item's user_id. getDataClass returns ChatFriendInfoVal.class as the data type this register
 * handles.
 */
package com.evneren.gugu.modules.im.friend.widget;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.im.friend.domain.ChatFriendInfoVal;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

public class ChatSettingUserItem extends AbsSingleRecyclerRegister<ChatFriendInfoVal> {

    public ChatSettingUserItem() {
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
        /**
         * The root view is kept from the constructor so that setData can attach the row-wide click
         * listener.
         */
        private View mItem;
        /**
         * These lookups run as field initializers, which Java runs after super(itemView,
         * layoutRes) returns, so the base holder already has its item view.
         */
        private UserAvatar mUserAvatar = (UserAvatar) getView(R.id.user_avatar);
        private UserLevelView mUserLevelView = (UserLevelView) getView(R.id.user_level);
        private TextView mTvName = getTextView(R.id.tv_name);
        private TextView mTvType = getTextView(R.id.tv_type);

        ChatUserHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            this.mItem = itemView;
        }

        @Override
        public void setData(ChatFriendInfoVal data) {
            super.setData(data);
            if (data != null) {
                // The VIP badge is on only when is_vip equals 1. The avatar URL is sized for 45dp,
                // converted to pixels for the current screen.
                mUserAvatar.setUserAvatar(data.is_vip == 1, TPUtil.parseAvatarForSize(data.avatar, ScreenUtil.dpToPx(45)));
                mUserLevelView.setLevel(data.userLevel);
                mTvName.setText(data.nickname);
                // A tag of 0 hides the label. Tags 2 and 1 set the label's text and background in
                // the branches below.
                mTvType.setVisibility(data.tag == 0 ? View.GONE : View.VISIBLE);
                if (data.tag == 2) {
                    mTvType.setBackgroundResource(R.drawable.bg_fc6970_corner_2_border_f34d55);
                    mTvType.setText("学徒");
                } else if (data.tag == 1) {
                    mTvType.setBackgroundResource(R.drawable.btn_bg_ffc71c_corners_2_pre_e6booa);
                    mTvType.setText("导师");
                }

                // The listener reads getData() when the click happens, so it opens the user bound
                // most recently rather than the one captured at this bind.
                mItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnotherNewActivity.open(v.getContext(), getData().user_id);
                    }
                });
            }
        }
    }

}
