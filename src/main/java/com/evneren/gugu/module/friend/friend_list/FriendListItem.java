/*
 * Binds HomeFriendInfoModel rows in the friend list adapter and routes their clicks to a
 * FriendListItemClick callback. Rows whose user_id is "add_friend" or "group_friend" are the fixed
 * entries that FriendListPresenter puts at the top. They get a drawable avatar, no level badge and
 * their own callbacks. Every other row shows the user's avatar, identity and level, and a tap
 * opens a chat with that user_id.
 */
package com.evneren.gugu.module.friend.friend_list;

import android.view.View;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.home_friend.HomeFriendInfoModel;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

public class FriendListItem extends AbsSingleRecyclerRegister<HomeFriendInfoModel> {

    /**
     * Implemented by the hosting screen; each method matches one of the three kinds of row this
     * register handles.
     */
    interface FriendListItemClick {
        void onClickAddFriend();
        void onClickGotoGroupList();
        void onClickChat(String user_id);
    }

    /**
     * Can be null, in which case taps on rows do nothing.
     */
    private FriendListItemClick mListener;

    public FriendListItem(FriendListItemClick listener) {
        super(R.layout.home_friend_list_item);
        mListener = listener;
    }

    @Override
    public Class<? extends HomeFriendInfoModel> getDataClass() {
        return HomeFriendInfoModel.class;
    }

    @Override
    public BaseRecyclerHolder<HomeFriendInfoModel> onCreateHolder(View itemView, int viewType) {
        return new FriendListHolder(itemView, viewType);
    }

    private class FriendListHolder extends BaseRecyclerHolder<HomeFriendInfoModel> {

        private UserAvatar mUserAvatar;
        private UserLevelView mUserLevel;
        private TextView mTvName;
        private TextView mTvDesc;

        FriendListHolder(View itemView, int viewType) {
            super(itemView, viewType);
            mUserAvatar = getView(R.id.user_avatar);
            mUserLevel = getView(R.id.user_level_view);
            mTvName = getView(R.id.tv_name);
            mTvDesc = getView(R.id.tv_desc);
        }

        @Override
        public void setData(final HomeFriendInfoModel data) {
            super.setData(data);

            mTvName.setText(data.nickname);

            // The description is hidden when it is empty, so rows without one take less height.
            mTvDesc.setVisibility(TPUtil.isStrEmpty(data.cooperation_desc) ? View.GONE : View.VISIBLE);
            mTvDesc.setText(data.cooperation_desc);

            // The two fixed ids are checked before any user field is read; those models only have
            // user_id and nickname set.
            if (data.user_id.equals("add_friend") ||
                    data.user_id.equals("group_friend")) {
                mUserLevel.setVisibility(View.GONE);
                if (data.user_id.equals("add_friend")) {
                    mUserAvatar.setUserAvatar(false, UriUtil.getUriForResourceId(R.drawable.home_friend_list_add));
                    // Sets identity to -1, not a model value, because the fixed rows carry no
                    // identity data.
                    mUserAvatar.setIdentity(-1);
                } else {
                    mUserAvatar.setUserAvatar(false, UriUtil.getUriForResourceId(R.drawable.home_friend_list_group));
                    mUserAvatar.setIdentity(-1);

                }
            } else {
                // The avatar is drawn in its VIP style only when is_vip is exactly 1. The URL is
                // adjusted to the 81 size constant before loading.
                mUserAvatar.setUserAvatar(data.is_vip == 1, TPUtil.parseAvatarForSize(data.avatar, TPUtil.IMAGE_SIZE_81));
                mUserAvatar.setIdentity(data.identityLevel);

                // Visibility is set again here because a recycled holder may have been hidden
                // while it showed a fixed row.
                mUserLevel.setVisibility(View.VISIBLE);
                mUserLevel.setLevel(data.userLevel);
            }

            // The listener is replaced on every bind, so a recycled view always acts on the data
            // it shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        if (data.user_id.equals("add_friend")) {
                            mListener.onClickAddFriend();
                        } else if (data.user_id.equals("group_friend")) {
                            mListener.onClickGotoGroupList();
                        } else {
                            mListener.onClickChat(data.user_id);
                        }
                    }
                }
            });
        }
    }
}
