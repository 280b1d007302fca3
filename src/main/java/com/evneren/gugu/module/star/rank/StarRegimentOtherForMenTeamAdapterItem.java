/*
 * Renders the same SupportInfo row layout as StarRegimentOtherAdapterItem, but with its own rank-2
 * and rank-3 badge drawables and a translucent background set on the row container. convert
 * rebuilds every view from the item on each bind. getTagColor gives one color for both the line
 * tint and the background tint of the total. The item is stored as the row's tag, and onClick
 * reads it back to forward the roleId to the listener passed in at construction.
 */
package com.evneren.gugu.module.star.rank;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ImageViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.star.RoleVoteInfo;
import com.evneren.gugu.data.model.user.User;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.List;

class StarRegimentOtherForMenTeamAdapterItem extends AdapterItem<RoleVoteInfo.SupportInfo> implements View.OnClickListener {

    /**
     * Null is allowed; taps are then dropped in onClick.
     */
    private OnClickOpenSupportClubListener onClickOpenSupportClubListener;

    StarRegimentOtherForMenTeamAdapterItem(OnClickOpenSupportClubListener onClickOpenSupportClubListener) {
        this.onClickOpenSupportClubListener = onClickOpenSupportClubListener;
    }

    @Override
    protected int getLayoutResId(@NonNull RoleVoteInfo.SupportInfo item) {
        return R.layout.item_club_rank_star_regiment_other;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RoleVoteInfo.SupportInfo item, int position) {

        @ColorInt int tagColor = getTagColor(item);

        // Only "2" and "3" use image badges (xst_2 and xst_3); other rankIds, including "1", fall
        // through to the text index. Setting both visibilities in every branch keeps a recycled
        // row from showing a badge and text together.
        if (TextUtils.equals(item.rankId, "2")) {
            helper.setVisible(R.id.iv_star_index, true);
            helper.setVisible(R.id.tv_star_index, false);
            helper.setImageResource(R.id.iv_star_index, R.drawable.xst_2);
        } else if (TextUtils.equals(item.rankId, "3")) {
            helper.setVisible(R.id.iv_star_index, true);
            helper.setVisible(R.id.tv_star_index, false);
            helper.setImageResource(R.id.iv_star_index, R.drawable.xst_3);
        } else {
            helper.setVisible(R.id.iv_star_index, false);
            helper.setVisible(R.id.tv_star_index, true);
            helper.setText(R.id.tv_star_index, item.rankId);
        }

        // The role image is cropped to 200 by 200 after URL normalization; supporter avatars use
        // 40 by 40.
        helper.setImageURI(R.id.sdv_star, QiniuUtil.fixQiniuServerUrlAndCrop(
                QiniuUtil.fixQiniuServerUrl(item.titleImageUrl), 200, 200));
        ImageViewCompat.setImageTintList((ImageView) helper.getView(R.id.iv_star_line), ColorStateList.valueOf(tagColor));
        helper.setText(R.id.tv_star_name, item.roleName);
        // Hidden when totalNumber is zero or negative, but its text is still updated.
        helper.setVisible(R.id.tv_star_support_total, item.totalNumber > 0);
        helper.setText(R.id.tv_star_support_total, StringUtils.formatUnit(item.totalNumber));
        ViewCompat.setBackgroundTintList(helper.getView(R.id.tv_star_support_total), ColorStateList.valueOf(tagColor));

        List<User> supportUsers = item.supportUsers;
        // All three avatars are reset to hidden, then one is revealed per supporter, up to three.
        // One supporter shows only avatar 1; four or more show the first three, in list order.
        helper.setVisible(R.id.sdv_avatar_1, false);
        helper.setVisible(R.id.sdv_avatar_2, false);
        helper.setVisible(R.id.sdv_avatar_3, false);
        if (!CollectionUtils.isEmpty(supportUsers)) {
            helper.setVisible(R.id.sdv_avatar_1, true);
            helper.setImageURI(R.id.sdv_avatar_1, QiniuUtil.fixQiniuServerUrlAndCrop(
                    QiniuUtil.fixQiniuServerUrl(supportUsers.get(0).avatar), 40, 40));
            if (supportUsers.size() > 1) {
                helper.setVisible(R.id.sdv_avatar_2, true);
                helper.setImageURI(R.id.sdv_avatar_2, QiniuUtil.fixQiniuServerUrlAndCrop(
                        QiniuUtil.fixQiniuServerUrl(supportUsers.get(1).avatar), 40, 40));
            }
            if (supportUsers.size() > 2) {
                helper.setVisible(R.id.sdv_avatar_3, true);
                helper.setImageURI(R.id.sdv_avatar_3, QiniuUtil.fixQiniuServerUrlAndCrop(
                        QiniuUtil.fixQiniuServerUrl(supportUsers.get(2).avatar), 40, 40));
            }
        }

        // Set on every bind, so this row's container always gets the color_transparent_50_ff
        // background, replacing whatever background the view had.
        helper.setBackgroundResource(R.id.layout_star_role, R.color.color_transparent_50_ff);

        // onClick casts this tag back, so the tag and the listener are set together on each bind.
        helper.setTag(R.id.layout_star_role, item);
        helper.setOnClickListener(R.id.layout_star_role, this);
    }

    @Override
    public void onClick(View v) {
        RoleVoteInfo.SupportInfo info = (RoleVoteInfo.SupportInfo) v.getTag();
        if (onClickOpenSupportClubListener != null) {
            onClickOpenSupportClubListener.onClickOpenSupportClub(info.roleId);
        }
    }

    /**
     * Prefixes "#" to roleTagColor if it is absent and stores the result back into the item, so
     * rebinding the same item does not prefix it twice. For example, "4a488e" becomes "#4a488e".
     * If parsing fails, or roleTagColor is null so that startsWith throws, the catch falls back to
     * color_fc6970.
     */
    @ColorInt
    private int getTagColor(RoleVoteInfo.SupportInfo info) {
        int color;
        try {
            if (!info.roleTagColor.startsWith("#")) {
                info.roleTagColor = "#" + info.roleTagColor;
            }
            color = Color.parseColor(info.roleTagColor);
        } catch (Exception e) {
            color = ResourcesUtils.getColor(R.color.color_fc6970);
        }
        return color;
    }

}
