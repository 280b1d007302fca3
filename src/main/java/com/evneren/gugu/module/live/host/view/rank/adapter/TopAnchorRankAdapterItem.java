/*
 * Binds the podium header that shows the first three anchors of a TopAnchorRankList. Four parallel
 * view arrays hold the first, second and third slot, so index i in every array addresses the same
 * place. Each filled avatar stores the anchor's liveId, userId and living flag as view tags and
 * shares this item as its click listener. onClick reads those tags back to post either an
 * open-live or a user-info AnchorRankEvent.
 */
package com.evneren.gugu.module.live.host.view.rank.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.AnchorRankInfo;
import com.evneren.gugu.data.model.live.TopAnchorRankList;
import com.evneren.gugu.module.live.LiveNumberFormatter;
import com.evneren.gugu.module.live.host.view.rank.event.AnchorRankEvent;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 排行榜前3名主播item
 */

public class TopAnchorRankAdapterItem extends AdapterItem<TopAnchorRankList> implements View.OnClickListener {

    @Override
    public void convert(@NonNull ViewHolderHelper holderHelper, @NonNull TopAnchorRankList anchorRankList, int position) {
        SimpleDraweeView[] avatarArray = {
                (SimpleDraweeView) holderHelper.getView(R.id.sdv_first_place),
                (SimpleDraweeView) holderHelper.getView(R.id.sdv_second_place),
                (SimpleDraweeView) holderHelper.getView(R.id.sdv_third_place),
        };
        // Every array must list its views in first, second, third order, because the loops below
        // pair them by index.
        View[] liveArray = {
                holderHelper.getView(R.id.tv_first_place_live),
                holderHelper.getView(R.id.tv_second_place_live),
                holderHelper.getView(R.id.tv_third_place_live),
        };
        TextView[] tvNicknameArray = {
                (TextView) holderHelper.getView(R.id.tv_first_nickname),
                (TextView) holderHelper.getView(R.id.tv_second_nickname),
                (TextView) holderHelper.getView(R.id.tv_third_nickname)
        };
        TextView[] tvHeatArray = {
                (TextView) holderHelper.getView(R.id.tv_first_heat_count),
                (TextView) holderHelper.getView(R.id.tv_second_heat_count),
                (TextView) holderHelper.getView(R.id.tv_third_heat_count)
        };

        // Only the first min(size, 3) entries are bound. Any remaining slot is cleared.
        List<AnchorRankInfo> list = anchorRankList.rankList;
        // 处理头像
        final int loopCount = Math.min(list.size(), 3);
        // With two entries, loopCount is 2: slots 0 and 1 are bound here, and slot 2 is cleared by
        // the second loop.
        for (int i = 0; i < loopCount; i++) {
            final AnchorRankInfo anchorRankInfo = list.get(i);
            // First place asks for a 65 by 65 image, and second and third ask for 50 by 50.
            avatarArray[i].setImageURI(QiniuUtil.fixQiniuServerUrl(i == 0 ? anchorRankInfo.avatar :anchorRankInfo.avatar, i == 0 ? 65 : 50, i == 0 ? 65 : 50));
            avatarArray[i].setTag(R.id.anchor_rank_id_live, anchorRankInfo.liveId);
            avatarArray[i].setTag(R.id.anchor_rank_id_user, anchorRankInfo.userId);
            // onClick reads these three tags back and unboxes the flag, so all three are set
            // before the listener is attached.
            avatarArray[i].setTag(R.id.anchor_rank_id_boolean, anchorRankInfo.isLiving == 1);
            avatarArray[i].setOnClickListener(this);

            liveArray[i].setVisibility(anchorRankInfo.isLiving == 1 ? View.VISIBLE : View.GONE);
            tvNicknameArray[i].setText(anchorRankInfo.nickname);
            tvHeatArray[i].setText(LiveNumberFormatter.formatW(anchorRankInfo.anchorHeat));
        }
        // The header view is recycled, so without this a shorter list would still show the
        // previous anchors in the empty slots. Tags stay as they were, but removing the listener
        // keeps onClick from reading them.
        for (int i = loopCount; i < 3; i++) {
            // The cast picks the String overload of setImageURI.
            avatarArray[i].setImageURI((String) null);
            avatarArray[i].setOnClickListener(null);
            liveArray[i].setVisibility(View.GONE);
            tvNicknameArray[i].setText("");
            tvHeatArray[i].setText("");
        }
    }

    @Override
    protected int getLayoutResId(@NonNull TopAnchorRankList anchorRankList) {
        return R.layout.item_top_anchor_rank;
    }

    @Override
    public void onClick(View v) {
        // Only the avatars register this listener, so any other view is ignored.
        if (!(v instanceof SimpleDraweeView)) {
            return;
        }
        if (TPUtil.isFastClick500()) {
            return;
        }

        // A live anchor opens the room with both ids, and otherwise only the userId is sent.
        if ((Boolean) v.getTag(R.id.anchor_rank_id_boolean)) {
            String liveId = (String) v.getTag(R.id.anchor_rank_id_live);
            String userId = (String) v.getTag(R.id.anchor_rank_id_user);
            EventBus.getDefault().post(AnchorRankEvent.createOpenAnother(liveId, userId));
        } else {
            String userId = (String) v.getTag(R.id.anchor_rank_id_user);
            EventBus.getDefault().post(AnchorRankEvent.createUesrInfo(userId));
        }
    }
}
