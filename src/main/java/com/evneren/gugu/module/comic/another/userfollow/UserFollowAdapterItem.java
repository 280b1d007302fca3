/*
 * Binds one row of a follow or fans list from a UserFollowItem: an avatar with VIP mark and
 * identity level, a nickname, and a follow button. Each clickable view gets the row's item as its
 * tag, and onClick reads it back. The avatar or name opens the user's profile. Follow clicks go to
 * the Listener, which decides between follow and unfollow. A signed-out user who taps follow is
 * sent to the welcome screen instead.
 */
package com.evneren.gugu.module.comic.another.userfollow;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.user.home.UserFollowItem;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class UserFollowAdapterItem extends AdapterItem<UserFollowItem> implements View.OnClickListener {
    private Listener listener;

    public interface Listener {
        void onClickFollow(@NonNull UserFollowItem item);
    }

    public UserFollowAdapterItem(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull UserFollowItem item, int position) {
        boolean hasFollow = item.hasFollow == 1;
        UserAvatar userAvatar = holder.getView(R.id.user_avatar);
        userAvatar.setVip(item.userProfile.isVip == 1);
        // The avatar URL is passed through QiniuUtil with a 40 by 40 size.
        userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(item.userProfile.avatar, 40, 40));
        userAvatar.setIdentity(item.userProfile.identityLevel);
        // The tag is rebound on every convert because row views are reused, so a click always
        // reads the item currently shown.
        userAvatar.setTag(item);
        userAvatar.setOnClickListener(this);

        holder.setText(R.id.tv_nickname, item.userProfile.nickname);
        holder.setTag(R.id.tv_nickname, item);
        holder.setOnClickListener(R.id.tv_nickname, this);
        // The follow button is hidden on the signed-in user's own row. TextUtils.equals also
        // treats two nulls as equal.
        holder.setVisible(R.id.tv_follow, !TextUtils.equals(item.userProfile.userId, SettingsManagement.getUserId()));
        holder.setText(R.id.tv_follow, hasFollow ? R.string.has_follow : R.string.follow);
        holder.setSelected(R.id.tv_follow, hasFollow);
        holder.setTag(R.id.tv_follow, item);
        holder.setOnClickListener(R.id.tv_follow, this);
    }

    @Override
    protected int getLayoutResId(@NonNull UserFollowItem item) {
        return R.layout.item_user_follow;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_nickname:
            case R.id.user_avatar:
                UserFollowItem item = (UserFollowItem) v.getTag();
                // A tag without an item or profile is ignored instead of opening a profile.
                if (null != item && null != item.userProfile) {
                    AnotherNewActivity.open(v.getContext(), item.userProfile.userId);
                }
                break;
            case R.id.tv_follow:
                // Login is checked before the listener sees the click. Returning here skips the
                // listener entirely.
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(new ContextProxy(v.getContext()), false);
                    return;
                }
                UserFollowItem item1 = (UserFollowItem) v.getTag();
                if (listener != null && item1 != null) listener.onClickFollow(item1);
                break;
        }
    }
}
