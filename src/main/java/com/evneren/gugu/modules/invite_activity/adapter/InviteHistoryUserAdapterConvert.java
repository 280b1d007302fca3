/*
 * Binds one invitee row of the history list, showing an avatar requested at a 30 by 30 size, an
 * identity badge level, the nickname, and a verification label whose text and color depend on the
 * user id.
 */
package com.evneren.gugu.modules.invite_activity.adapter;

import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.invite.Invitee;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class InviteHistoryUserAdapterConvert extends AdapterConvert<Invitee> {
    public InviteHistoryUserAdapterConvert() {
        super(R.layout.item_invite_history_user, Invitee.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, Invitee data, int position) {
        UserAvatar userIcon = (UserAvatar) helper.getView(R.id.user_icon);
        userIcon.setAvatar(TPUtil.parseImg(data.avatar, 30, 30));
        userIcon.setIdentity(data.identityLevel);
        helper.setText(R.id.name, data.nickName);

        TextView invitee = (TextView) helper.getView(R.id.invitee);
        // A userId equal to "0" shows the unverified label in color_222222. Any other id shows the
        // verified label in color_bdbdbd, and both lines below use the same test.
        invitee.setText("0".equals(data.userId) ? "未验证" : "已验证");
        invitee.setTextColor(invitee.getResources().getColor("0".equals(data.userId) ? R.color.color_222222 : R.color.color_bdbdbd));
    }
}
