/*
 * Renders a single footer row in the add-friend list whose button opens a share dialog built from
 * the signed-in user's identity. The register binds String items to the
 * chat_add_friend_bottom_tip_item layout and creates one holder per row, and the holder wires the
 * click handler on each bind.
 */
package com.evneren.gugu.modules.im.add_friend.widget;

import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;

public class ChatAddFriendBottomTipItem extends AbsSingleRecyclerRegister<String> {

    public ChatAddFriendBottomTipItem() {
        super(R.layout.chat_add_friend_bottom_tip_item);
    }

    @Override
    public Class<? extends String> getDataClass() {
        return String.class;
    }

    @Override
    public BaseRecyclerHolder<String> onCreateHolder(View itemView, int type) {
        return new ChatAddFriendBottomTipHolder(itemView, type);
    }

    /**
     * Holds the add button, looked up once in the constructor, so each bind only has to replace
     * its click listener.
     */
    private class ChatAddFriendBottomTipHolder extends BaseRecyclerHolder<String> {
        private View mBtn;

        ChatAddFriendBottomTipHolder(View itemView, int type) {
            super(itemView, type);
            mBtn = getView(R.id.btn_add);
        }

        @Override
        public void setData(String val) {
            super.setData(val);
            mBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a cached user profile the click does nothing; otherwise the share
                    // model takes the stored user id plus the profile's nickname and avatar.
                    if (Settings.getUserProfile() != null) {
                        ShareDialog dialog = new ShareDialog(mBtn.getContext());
                        dialog.setShareModel(ShareUtil.ShareModel.createChatAddShareModel(
                                SettingsManagement.getUserId(),
                                Settings.getUserProfile().nickname,
                                Settings.getUserProfile().avatar
                        ));
                        dialog.show();
                    }
                }
            });
        }
    }
}
