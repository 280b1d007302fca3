/*
 * Binds one RoleVoteInfo.SupportInfo into an item_club_rank_star_regiment_other row: a rank badge,
 * the role image and name, a support total and up to three supporter avatars, all tinted by a
 * color set for each role. convert fills every view on each bind. It calls getTagColor first, so
 * the same color tints both the line image and the background of the total. The row container
 * carries the item as its tag, and onClick reads that tag back to pass the roleId to the listener
 * given at construction.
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

class StarRegimentOtherAdapterItem extends AdapterItem<RoleVoteInfo.SupportInfo> implements View.OnClickListener {

    /**
     * May be null; onClick then ignores taps.
     */
    private OnClickOpenSupportClubListener onClickOpenSupportClubListener;

    StarRegimentOtherAdapterItem(OnClickOpenSupportClubListener onClickOpenSupportClubListener) {
        this.onClickOpenSupportClubListener = onClickOpenSupportClubListener;
    }

    @Override
    protected int getLayoutResId(@NonNull RoleVoteInfo.SupportInfo item) {
        return R.layout.item_club_rank_star_regiment_other;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RoleVoteInfo.SupportInfo item, int position) {

        @ColorInt int tagColor = getTagColor(item);

        // Ranks "2" and "3" get a drawable badge and hide the text index. Any other rankId, "1"
        // included, is shown as text in tv_star_index. Each branch sets the visibility of both
        // views, so a recycled row never shows both at once.
        if (TextUtils.equals(item.rankId, "2")) {
            helper.setVisible(R.id.iv_star_index, true);
            helper.setVisible(R.id.tv_star_index, false);
            helper.setImageResource(R.id.iv_star_index, R.drawable.xst_no2);
        } else if (TextUtils.equals(item.rankId, "3")) {
            helper.setVisible(R.id.iv_star_index, true);
            helper.setVisible(R.id.tv_star_index, false);
            helper.setImageResource(R.id.iv_star_index, R.drawable.xst_no3);
        } else {
            helper.setVisible(R.id.iv_star_index, false);
            helper.setVisible(R.id.tv_star_index, true);
            helper.setText(R.id.tv_star_index, item.rankId);
        }

        // The image URL is normalized, then cropped to 200 by 200; the avatars below use 40 by 40.
        helper.setImageURI(R.id.sdv_star, QiniuUtil.fixQiniuServerUrlAndCrop(
                QiniuUtil.fixQiniuServerUrl(item.titleImageUrl), 200, 200));
        ImageViewCompat.setImageTintList((ImageView) helper.getView(R.id.iv_star_line), ColorStateList.valueOf(tagColor));
        helper.setText(R.id.tv_star_name, item.roleName);
        // The text is still set when the total is zero or less; only its visibility changes.
        helper.setVisible(R.id.tv_star_support_total, item.totalNumber > 0);
        helper.setText(R.id.tv_star_support_total, StringUtils.formatUnit(item.totalNumber));
        ViewCompat.setBackgroundTintList(helper.getView(R.id.tv_star_support_total), ColorStateList.valueOf(tagColor));

        List<User> supportUsers = item.supportUsers;
        // All three avatars are hidden first, so a recycled row keeps none from a previous item.
        // Then one avatar is shown per supporter, in list order, up to three. For example, two
        // supporters show avatars 1 and 2 and leave 3 hidden, and five supporters show only the
        // first three.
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

        // onClick casts this tag back, so it must be set on every bind for a click to report this
        // row's role.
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
     * Parses roleTagColor, adding a leading "#" when it is missing and writing that back into the
     * item, so a later bind of the same item finds it already prefixed. For example, "fc6970"
     * becomes "#fc6970". An unparseable value throws, and so does a null one because startsWith is
     * called on it; the catch turns either case into the color_fc6970 resource.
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
