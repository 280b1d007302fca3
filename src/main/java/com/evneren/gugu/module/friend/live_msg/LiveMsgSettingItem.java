/*
 * Binds one LiveMsgSettingUser row: avatar, identity level, name, intro and its push switch. The
 * item is the click listener for both the whole row and the switch and tells them apart by view
 * id. A switch click hands the user id to ActionCallback, and a row click opens that user's page.
 */
package com.evneren.gugu.module.friend.live_msg;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.OnOffView;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.LiveMsgSettingUser;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

/**
 *
 * 单个用户的消息推送开关item
 *
 */

public class LiveMsgSettingItem extends AdapterItem<LiveMsgSettingUser> implements View.OnClickListener {

    /**
     * May be null; onClick checks it before calling.
     */
    private ActionCallback mCallback;

    LiveMsgSettingItem(ActionCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull LiveMsgSettingUser liveMsgSettingUser, int position) {
        UserAvatar userAvatar = (UserAvatar) helper.getView(R.id.avatar);
        // The avatar URL is passed through QiniuUtil.fixQiniuServerUrl with 50 and 50 as
        // arguments.
        userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(liveMsgSettingUser.user.avatar, 50, 50));
        userAvatar.setIdentity(liveMsgSettingUser.user.identityLevel);

        OnOffView onOffView = (OnOffView) helper.getView(R.id.on_off);
        // Only a status of exactly 1 shows as on; any other value shows as off.
        onOffView.switchStatus(0, liveMsgSettingUser.switchStatus == 1 ? 1 : 0);

        helper.setText(R.id.tv_name, liveMsgSettingUser.user.nickname);
        helper.setText(R.id.tv_desc, liveMsgSettingUser.user.intro);

        // The user id is stored as a tag on both the row and the switch, so the shared onClick can
        // read it back from the clicked view.
        helper.itemView.setTag(liveMsgSettingUser.user.userId);
        helper.itemView.setOnClickListener(this);
        helper.setTag(R.id.on_off, liveMsgSettingUser.user.userId);
        helper.setOnClickListener(R.id.on_off, this);
    }

    @Override
    public void onClick(View v) {
        // The switch is matched by its id; every other clicked view is treated as the row itself.
        if (v.getId() == R.id.on_off) {
            String userId = (String) v.getTag();
            if (mCallback != null) {
                mCallback.onSwitch(userId);
            }
        } else {
            String userId = (String) v.getTag();
            AnotherNewActivity.open(v.getContext(), userId);
        }
    }

    @Override
    protected int getLayoutResId(@NonNull LiveMsgSettingUser liveMsgSettingUser) {
        return R.layout.item_live_msg_setting;
    }


    /**
     * Implemented by LiveMessageSettingActivity.switchSingle.
     */
    public interface ActionCallback {
        void onSwitch(String userId);
    }
}
