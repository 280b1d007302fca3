/*
 * Binds one support-group row from a StarRegimentOne. The row shows the role's cropped title
 * image, its name and its formatted support total, plus up to three supporter avatars. A line icon
 * and the total's background are tinted with the role's tag color. getTagColor turns the role's
 * color string into a color int, writing a missing leading '#' back into the model and falling
 * back to a resource color on failure. The role layout is tagged with the SupportInfo and uses
 * this item as its listener, so onClick reads the tag and passes its roleId to the listener given
 * to the constructor.
 */
package com.evneren.gugu.module.star.rank;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ImageViewCompat;
import android.view.View;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.star.RoleVoteInfo;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.module.star.rank.model.StarRegimentOne;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.List;

class StarRegimentAdapterItem extends AdapterItem<StarRegimentOne> implements View.OnClickListener {
    private OnClickOpenSupportClubListener onClickOpenSupportClubListener;

    /**
     * The listener may be null, in which case onClick ignores the tap.
     */
    StarRegimentAdapterItem(OnClickOpenSupportClubListener onClickOpenSupportClubListener) {
        this.onClickOpenSupportClubListener = onClickOpenSupportClubListener;
    }

    @Override
    protected int getLayoutResId(@NonNull StarRegimentOne starRegimentOne) {
        return R.layout.item_club_rank_star_regiment;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull StarRegimentOne starRegimentOne, int position) {
        // The tag color is resolved first because both the line icon tint and the total's
        // background tint use it.
        @ColorInt int color = getTagColor(starRegimentOne.supportInfo);
        helper.setImageURI(R.id.sdv_star, QiniuUtil.fixQiniuServerUrlAndCrop(QiniuUtil.fixQiniuServerUrl(starRegimentOne.supportInfo.titleImageUrl), 200, 200));
        ImageViewCompat.setImageTintList((ImageView) helper.getView(R.id.iv_star_line), ColorStateList.valueOf(color));
        helper.setText(R.id.tv_star_name, starRegimentOne.supportInfo.roleName);
        // Visibility depends only on totalNumber being above zero; the formatted text is set
        // whether or not the view is shown.
        helper.setVisible(R.id.tv_star_support_total, starRegimentOne.supportInfo.totalNumber > 0);
        helper.setText(R.id.tv_star_support_total, StringUtils.formatUnit(starRegimentOne.supportInfo.totalNumber));
        ViewCompat.setBackgroundTintList(helper.getView(R.id.tv_star_support_total), ColorStateList.valueOf(color));

        List<User> users = starRegimentOne.supportInfo.supportUsers;
        // Recycled rows may still show avatars from an earlier bind, so all three are hidden first
        // and only those with a supporter are shown again.
        helper.setVisible(R.id.sdv_avatar_1, false);
        helper.setVisible(R.id.sdv_avatar_2, false);
        helper.setVisible(R.id.sdv_avatar_3, false);
        // Avatars fill in order from the start of the list, each cropped to 40 by 40; a list of
        // two shows avatars 1 and 2, and supporters beyond the third are not shown.
        if (!CollectionUtils.isEmpty(users)) {
            helper.setVisible(R.id.sdv_avatar_1, true);
            helper.setImageURI(R.id.sdv_avatar_1, QiniuUtil.fixQiniuServerUrlAndCrop(QiniuUtil.fixQiniuServerUrl(users.get(0).avatar), 40, 40));
            if (users.size() > 1) {
                helper.setVisible(R.id.sdv_avatar_2, true);
                helper.setImageURI(R.id.sdv_avatar_2, QiniuUtil.fixQiniuServerUrlAndCrop(QiniuUtil.fixQiniuServerUrl(users.get(1).avatar), 40, 40));
            }
            if (users.size() > 2) {
                helper.setVisible(R.id.sdv_avatar_3, true);
                helper.setImageURI(R.id.sdv_avatar_3, QiniuUtil.fixQiniuServerUrlAndCrop(QiniuUtil.fixQiniuServerUrl(users.get(2).avatar), 40, 40));
            }
        }

        // onClick reads roleId from this tag, so the tag must sit on the same view that gets the
        // listener.
        helper.setTag(R.id.layout_star_role, starRegimentOne.supportInfo);
        helper.setOnClickListener(R.id.layout_star_role, this);
    }

    @Override
    public void onClick(View view) {
        // The only view given this listener is layout_star_role, and convert sets its tag to a
        // SupportInfo.
        RoleVoteInfo.SupportInfo supportInfo = (RoleVoteInfo.SupportInfo) view.getTag();
        if (onClickOpenSupportClubListener != null) {
            onClickOpenSupportClubListener.onClickOpenSupportClub(supportInfo.roleId);
        }
    }

    /**
     * A value without a leading '#' gets one, so "ff6600" becomes "#ff6600" before parsing. The
     * prefixed value is written back to the model, so later binds skip that step. Any exception,
     * such as one from a null or unparsable string, falls back to the color_fc6970 resource.
     */
    @ColorInt
    private int getTagColor(RoleVoteInfo.SupportInfo supportInfo) {
        int tagColor;
        try {
            if (!supportInfo.roleTagColor.startsWith("#")) {
                supportInfo.roleTagColor = "#" + supportInfo.roleTagColor;
            }
            tagColor = Color.parseColor(supportInfo.roleTagColor);
        } catch (Exception e) {
            tagColor = ResourcesUtils.getColor(R.color.color_fc6970);
        }
        return tagColor;
    }

}
