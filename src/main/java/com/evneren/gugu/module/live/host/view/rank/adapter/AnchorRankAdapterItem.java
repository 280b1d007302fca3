/*
 * Binds one ordinary row of the anchor ranking list: rank text, avatar with identity and VIP
 * marks, live badge, nickname and formatted heat. A tap posts an AnchorRankEvent on the default
 * EventBus. It opens the anchor's live room when the anchor is live and asks for the user info
 * otherwise, and the subscriber decides what follows.
 */
package com.evneren.gugu.module.live.host.view.rank.adapter;

import android.support.annotation.NonNull;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.AnchorRankInfo;
import com.evneren.gugu.module.live.LiveNumberFormatter;
import com.evneren.gugu.module.live.host.view.rank.event.AnchorRankEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 主播排行item适配器
 */

public class AnchorRankAdapterItem extends AdapterItem<AnchorRankInfo> {

    @Override
    public void convert(@NonNull ViewHolderHelper holderHelper, @NonNull AnchorRankInfo anchorRankInfo, int position) {
        holderHelper.setText(R.id.tv_rank, anchorRankInfo.anchorRank);
        UserAvatar userAvatar = (UserAvatar) holderHelper.getView(R.id.avatar);
        // The avatar is requested at 40 by 40, the same size the current-anchor row asks for.
        userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(anchorRankInfo.avatar, 40, 40));
        userAvatar.setIdentity(anchorRankInfo.identityLevel);
        // isVip and isLiving are int flags, and only the value 1 counts as true, so 0 or any other
        // value hides the VIP mark and the live badge.
        userAvatar.setVip(anchorRankInfo.isVip == 1);
        holderHelper.setVisible(R.id.tv_live_state, anchorRankInfo.isLiving == 1);
        holderHelper.setText(R.id.tv_name,  anchorRankInfo.nickname);
        ((TextView) holderHelper.getView(R.id.tv_heat)).setText(LiveNumberFormatter.formatW(anchorRankInfo.anchorHeat));
    }

    @Override
    protected int getLayoutResId(@NonNull AnchorRankInfo anchorRankInfo) {
        return R.layout.item_anchor_rank;
    }

    @Override
    protected void onItemClick(@NonNull AnchorRankInfo anchorRankInfo, int position) {
        super.onItemClick(anchorRankInfo, position);
        String userId = anchorRankInfo.userId;
        // Both event kinds carry TYPE_AVATAR_CLICK, so subscribers can tell them apart only by
        // whether extraId, the liveId, is null.
        if (anchorRankInfo.isLiving == 1) {
            String liveId = anchorRankInfo.liveId;
            EventBus.getDefault().post(AnchorRankEvent.createOpenAnother(liveId, userId));
        } else {
            EventBus.getDefault().post(AnchorRankEvent.createUesrInfo(userId));
        }
    }
}
