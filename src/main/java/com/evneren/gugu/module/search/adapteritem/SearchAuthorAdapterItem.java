/*
 * Binds one author search result into a row: the avatar with VIP flag and identity, the nickname
 * with the current search key highlighted, the level, work and fan counts, and a follow button.
 * The AbsSearchTypePresenter given at construction supplies the search key on every bind and
 * receives avatar and follow clicks, so it must be non-null before any row is bound.
 */
package com.evneren.gugu.module.search.adapteritem;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.search.SearchAuthor;
import com.evneren.gugu.module.search.presenter.AbsSearchTypePresenter;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class SearchAuthorAdapterItem extends AdapterItem<SearchAuthor> {
    private AbsSearchTypePresenter presenter;

    public SearchAuthorAdapterItem(AbsSearchTypePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutResId(@NonNull SearchAuthor item) {
        return R.layout.item_search_author;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull final SearchAuthor item, int position) {
        // 用户头像
        UserAvatar userAvatar = holder.getView(R.id.ua_avatar);
        // VIP is shown only when getIsVip() is exactly 1; any other value renders a plain avatar.
        // The avatar URL goes through QiniuUtil with 60 by 60 as the requested size.
        userAvatar.setUserAvatar(item.getIsVip() == 1, QiniuUtil.fixQiniuServerUrl(item.getAvatar(), 60, 60));
        userAvatar.setIdentity(item.getIdentityLevel());
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar click passes only the user id, unlike the follow button below, which
                // passes the whole item.
                presenter.onClickUserAvatar(item.getUserId());
            }
        });

        // 用户昵称
        holder.setText(R.id.tv_name, StringUtil.formatKeyWords(item.getNickName(), presenter.getSearchKey()));
        // 用户等级
        UserLevelView userLevelView = holder.getView(R.id.v_user_level);
        userLevelView.setLevel(item.getUserLevel());
        // 作品数
        holder.setText(R.id.tv_works_count, ResourcesUtils.getString(R.string.search_format_works_count, item.getWorkNum()));
        // 粉丝数
        holder.setText(R.id.tv_fans_count, ResourcesUtils.getString(R.string.search_format_fans_count, item.getFansNum()));

        TextView tvFollow = holder.getView(R.id.tv_follow);
        // Both the selected state and the label are set in each branch because a recycled row
        // still holds the previous item's state. hasFollow of 1 shows the followed label, and any
        // other value shows the follow label.
        if (item.getHasFollow() == 1) {
            tvFollow.setSelected(true);
            tvFollow.setText(R.string.has_follow);
        } else {
            tvFollow.setSelected(false);
            tvFollow.setText(R.string.follow);
        }
        tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is captured as final, so each click reports the author bound at that
                // time.
                presenter.onFollowUser(item);
            }
        });
    }
}
