/*
 * Draws a rank list's top row from a RoleVoteInfo in the same way as HeaderAdapterItem, but
 * inflates the men's team top layout. The row shows a cover image from the vote rule and a marquee
 * of received gifts. This class is also the marquee's item creator, so the marquee calls
 * createItemView and onBindData for each gift.
 */
package com.evneren.gugu.module.star.rank;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.marquee.ItemViewCreator;
import com.evneren.gugu.common.widget.marquee.MarqueeLayout;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.star.RoleVoteInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class HeaderForMenTeamAdapterItem extends AdapterItem<RoleVoteInfo> implements ItemViewCreator<RoleVoteInfo.RoleVoteGift> {

    /**
     * Runs when the view is created, so the marquee has its creator before convert first passes it
     * gifts.
     */
    @Override
    protected void onViewCreated(@NonNull View viewRoot) {
        MarqueeLayout marqueeLayout = viewRoot.findViewById(R.id.marqueeLayout);
        marqueeLayout.setItemViewCreator(this);
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RoleVoteInfo data, int position) {
        MarqueeLayout marqueeLayout = helper.getView(R.id.marqueeLayout);
        // With no gifts the marquee is hidden rather than shown empty.
        if (!CollectionUtils.isEmpty(data.gifts)) {
            marqueeLayout.setVisibility(View.VISIBLE);
            marqueeLayout.setData(data.gifts);
        } else {
            marqueeLayout.setVisibility(View.GONE);
        }
        // The cover is cropped to a square whose side is the screen width in dp; a missing rule
        // leaves it unset.
        if (data.rule != null) {
            helper.setImageURI(R.id.sdv_top_cover, QiniuUtil.fixQiniuServerUrlAndCrop(QiniuUtil.fixQiniuServerUrl(data.rule.titleImageUrl), DisplayUtils.getWidthDp(), DisplayUtils.getWidthDp()));
        }
    }

    @Override
    protected int getLayoutResId(@NonNull RoleVoteInfo data) {
        // This layout is the only difference from HeaderAdapterItem's top row.
        return R.layout.item_club_rank_top_for_men_team;
    }

    @NonNull
    @Override
    public View createItemView(@NonNull MarqueeLayout<RoleVoteInfo.RoleVoteGift> marqueeLayout) {
        // Gift rows use the same layout as HeaderAdapterItem.
        return View.inflate(marqueeLayout.getContext(), R.layout.item_club_rank_receive_gift, null);
    }

    @Override
    public void onBindData(@NonNull View itemView, @NonNull RoleVoteInfo.RoleVoteGift data, int position) {
        SimpleDraweeView sdv_avatar = itemView.findViewById(R.id.sdv_avatar);
        TextView tv_name = itemView.findViewById(R.id.tv_name);
        TextView tv_number = itemView.findViewById(R.id.tv_number);
        // Avatars are cropped to 60 by 60, and a gift count of 3 is shown as x3.
        sdv_avatar.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(QiniuUtil.fixQiniuServerUrl(data.titleImageUrl), 60, 60));
        tv_name.setText(data.roleName);
        tv_number.setText(String.format("x%s", data.giftNumber));
    }
}
