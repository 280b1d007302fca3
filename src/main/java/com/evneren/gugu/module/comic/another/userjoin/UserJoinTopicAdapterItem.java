/*
 * Renders one joined topic row with the same icon, identity text and follow button as the other
 * row types, but prefixes the title with a hash sign. A tap on the follow button sends the tagged
 * item to the listener's topic follow callback.
 */
package com.evneren.gugu.module.comic.another.userjoin;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.user.home.UserJoinItem;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class UserJoinTopicAdapterItem extends AdapterItem<UserJoinItem> implements View.OnClickListener {
    private UserJoinAdapterItemGroup.Listener listener;

    UserJoinTopicAdapterItem(UserJoinAdapterItemGroup.Listener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull UserJoinItem item) {
        return R.layout.item_user_join_topic;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull UserJoinItem item, int position) {
        // A follow flag of 1 maps to the followed label and the selected state; any other value
        // maps to the plain follow label.
        final boolean hasFollow = item.hasFollow == 1;
        helper.setImageURI(R.id.sdv_icon, QiniuUtil.fixQiniuServerUrl(item.titleImageUrl, 60, 60));
        // For a title of Cats, the row shows "# Cats".
        helper.setText(R.id.tv_name, "# " + item.title);
        helper.setText(R.id.tv_message, item.identity);
        helper.setText(R.id.tv_follow, hasFollow ? R.string.has_follow : R.string.follow);
        helper.setSelected(R.id.tv_follow, hasFollow);
        // Retagged on each bind, so a recycled view reports its current item when tapped.
        helper.setTag(R.id.tv_follow, item);
        helper.setOnClickListener(R.id.tv_follow, this);
    }

    @Override
    public void onClick(View v) {
        // Taps on other views are ignored, and a null listener or tag also ends the tap without a
        // call.
        if (v.getId() == R.id.tv_follow) {
            UserJoinItem item = (UserJoinItem) v.getTag();
            if (listener != null && item != null) {
                listener.onClickFollowTopic(item);
            }
        }
    }
}
