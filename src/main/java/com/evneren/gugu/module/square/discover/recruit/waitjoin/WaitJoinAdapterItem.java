/*
 * Binds one recruitment post per row of the wait-to-join list: the poster's avatar, level, name,
 * message, tags and an invite button. A single instance serves every row, so the club id given to
 * setClubId applies to all rows and decides whether the invite button is shown. Each bind stores
 * the row's ClubRecruitInfo as the tag of the avatar and invite views. onClick reads it back and
 * either passes the invite to the Listener or opens the poster's user page.
 */
package com.evneren.gugu.module.square.discover.recruit.waitjoin;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.tag.FlowLayout;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.club.ClubRecruitInfo;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class WaitJoinAdapterItem extends AdapterItem<ClubRecruitInfo> implements View.OnClickListener {
    /**
     * Receives invite taps, and only after onClick has confirmed a club id and a tagged item.
     */
    @NonNull
    private Listener listener;
    /**
     * Club id of the current user, shared by all rows, and null or unset when not in a club;
     * hasJoinClub and the invite click both read it.
     */
    @Nullable
    private String clubId;

    WaitJoinAdapterItem(@NonNull Listener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull ClubRecruitInfo data) {
        return R.layout.item_home_square_discover_recruit_wait_join;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull ClubRecruitInfo data, int position) {
        // 头像, 等级
        UserAvatar userAvatar = helper.getView(R.id.user_avatar);
        UserLevelView levelView = helper.getView(R.id.user_level_view);

        FlowLayout flowLayoutTags = helper.getView(R.id.flow_layout_tags);
        // A post without a user still binds: the avatar is blank, identity is -1, and the name is
        // "-". INVISIBLE keeps the level view's space, so the row layout does not shift.
        if (data.user != null) {
            userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(data.user.avatar, 40, 40));
            userAvatar.setIdentity(data.user.identityLevel);
            levelView.setLevel(data.user.userLevel);
            levelView.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_name, data.user.nickname);
        } else {
            userAvatar.setAvatar("");
            userAvatar.setIdentity(-1);
            levelView.setVisibility(View.INVISIBLE);
            helper.setText(R.id.tv_name, "-");
        }
        // Rows are recycled, so the item is re-tagged on every bind; onClick uses the tag to find
        // which post was tapped.
        userAvatar.setTag(data);
        userAvatar.setOnClickListener(this);
        // 内容
        helper.setText(R.id.tv_message, data.content);
        // 是否可以邀请
        boolean isInvited = data.user != null && data.user.hasInvitedToClub();
        helper.getView(R.id.tv_invite).setEnabled(!isInvited);
        helper.setVisible(R.id.tv_invite, hasJoinClub());
        helper.setText(R.id.tv_invite, isInvited ? "已邀请" : "+邀请");
        helper.getView(R.id.tv_invite).setTag(data);
        helper.getView(R.id.tv_invite).setOnClickListener(this);
        // 标签
        flowLayoutTags.setHorizontalSpacing(DisplayUtils.dp2px(5f));
        // Recycled rows still hold the previous post's tag views; clearing first stops tags from
        // piling up across binds.
        flowLayoutTags.removeAllViews();
        if (!CollectionUtils.isEmpty(data.tags)) {
            for (Tag tag : data.tags) {
                flowLayoutTags.addView(createTagView(helper.getContext(), tag.name));
            }
        }
    }

    /**
     * Builds one tag chip 16dp high with 4dp side padding, 10sp centred text in a fixed colour and
     * a rounded background drawable.
     */
    private View createTagView(@NonNull Context context, @NonNull String text) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(16f)));
        textView.setPadding(DisplayUtils.dp2px(4f), 0, DisplayUtils.dp2px(4f), 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(10);
        textView.setTextColor(Color.parseColor("#4EA5FF"));
        textView.setBackgroundResource(R.drawable.bg_eaf4fc_corner_15);
        textView.setText(text);
        return textView;
    }

    @Override
    public void onClick(View v) {
        // Clicks that TPUtil judges too close together are dropped before any action.
        if (TPUtil.isFastClick500()) {// 防快速点击
            return;
        }
        switch (v.getId()) {
            case R.id.tv_invite:
                // clubId may have been cleared since the row was bound, so it is checked again
                // here; without a club the user only gets a toast.
                if (!hasJoinClub() || clubId == null) {
                    ToastUtils.show(R.string.fragment_daily_not_add_comic_club_msg);
                    return;
                }
                ClubRecruitInfo clubRecruitInfo = (ClubRecruitInfo) v.getTag();
                if (clubRecruitInfo == null) {
                    return;
                }
                listener.onClickInvite(clubId, clubRecruitInfo);
                break;
            case R.id.user_avatar:
                ClubRecruitInfo user = (ClubRecruitInfo) v.getTag();
                if (user.user != null) {
                    AnotherNewActivity.open(v.getContext(), user.user.userId);
                }
                break;
        }
    }

    public void setClubId(@Nullable String clubId) {
        this.clubId = clubId;
    }

    @Nullable
    public String getClubId() {
        return clubId;
    }

    /**
     * True unless StringUtils reports clubId as an unset id, which includes the null set by
     * setClubId(null).
     */
    private boolean hasJoinClub() {
        return !StringUtils.isUnsetID(clubId);
    }

    /**
     * Implemented by the hosting fragment, which handles the login, permission check and
     * navigation for an invite.
     */
    interface Listener {
        void onClickInvite(@NonNull String clubId, @NonNull ClubRecruitInfo user);
    }
}
