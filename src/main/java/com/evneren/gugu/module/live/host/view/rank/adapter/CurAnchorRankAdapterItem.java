/*
 * Binds the highlighted row for the current anchor, the entry marked isCurrent. It fills the same
 * fields as the ordinary row but hides the heat when it is zero. It also compares the row's userId
 * with the signed-in user from SettingsManagement, and for anyone else shows a grab-rank button
 * whose label depends on whether the anchor is ranked. A tap on the row posts a user-info
 * AnchorRankEvent. A tap on the button passes a fast-click guard, logs one of two analytics events
 * and posts TYPE_GET_RANK.
 */
package com.evneren.gugu.module.live.host.view.rank.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.AnchorRankInfo;
import com.evneren.gugu.module.live.LiveNumberFormatter;
import com.evneren.gugu.module.live.host.view.rank.event.AnchorRankEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import org.greenrobot.eventbus.EventBus;

public class CurAnchorRankAdapterItem extends AdapterItem<AnchorRankInfo> implements View.OnClickListener {

    @Override
    public void convert(@NonNull ViewHolderHelper holderHelper, @NonNull AnchorRankInfo anchorRankInfo, int position) {
        holderHelper.setText(R.id.tv_rank, anchorRankInfo.anchorRank);
        UserAvatar userAvatar = (UserAvatar) holderHelper.getView(R.id.avatar);
        userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(anchorRankInfo.avatar, 40, 40));
        userAvatar.setIdentity(anchorRankInfo.identityLevel);
        userAvatar.setVip(anchorRankInfo.isVip == 1);
        holderHelper.setText(R.id.tv_name,  anchorRankInfo.nickname);
        TextView tvContributeHeat = ((TextView) holderHelper.getView(R.id.tv_heat));
        tvContributeHeat.setText(LiveNumberFormatter.formatW(anchorRankInfo.anchorHeat));
        // INVISIBLE rather than GONE keeps the heat view's space, so a zero heat does not shift
        // the row's layout.
        tvContributeHeat.setVisibility(anchorRankInfo.anchorHeat > 0 ? View.VISIBLE : View.INVISIBLE);
        // Both branches rewrite the right margin because recycled views keep the last value: 19dp
        // when the button is hidden, 88dp to leave room for it beside the heat.
        if (StringUtil.isEqual(anchorRankInfo.userId, SettingsManagement.getUserId())) {
            //自己
            holderHelper.setVisible(R.id.btn_get_rank, false);
            ((ViewGroup.MarginLayoutParams) tvContributeHeat.getLayoutParams()).rightMargin = DisplayUtils.dp2px(19f);
        } else {
            //不是自己
            holderHelper.setVisible(R.id.btn_get_rank, true);
            ((ViewGroup.MarginLayoutParams) tvContributeHeat.getLayoutParams()).rightMargin = DisplayUtils.dp2px(88f);
            //如果未上榜
            if ("未上榜".equals(anchorRankInfo.anchorRank)) {
                // Only an anchorRank equal to the exact unranked text gets the first label, and
                // any other value, including null, gets the second.
                holderHelper.setText(R.id.btn_get_rank, R.string.live_anchor_rank_get_rank_1);
            } else {
                holderHelper.setText(R.id.btn_get_rank, R.string.live_anchor_rank_get_rank_2);
            }
            // The item itself is the listener, which is why onClick has to check the view id.
            holderHelper.setOnClickListener(R.id.btn_get_rank, this);
        }
    }

    @Override
    protected int getLayoutResId(@NonNull AnchorRankInfo anchorRankInfo) {
        return R.layout.item_cur_anchor_rank;
    }

    @Override
    protected void onItemClick(@NonNull AnchorRankInfo anchorRankInfo, int position) {
        super.onItemClick(anchorRankInfo, position);
        // Unlike the ordinary row, a tap here always asks for user info, even when the anchor is
        // live.
        EventBus.getDefault().post(AnchorRankEvent.createUesrInfo(anchorRankInfo.userId));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_get_rank) {
            if (TPUtil.isFastClick500()) {
                return;
            }
            TextView tvBtnGetRank = (TextView) v;
            // The analytics id depends on whether the button's current label contains 抢榜, so
            // editing the two string resources changes which event is tracked.
            if (tvBtnGetRank.getText() != null && tvBtnGetRank.getText().toString().contains("抢榜")) {
                AnalyticsUtil.trackEvent("ryy530");
            } else {
                AnalyticsUtil.trackEvent("ryy531");
            }
            // The event carries no ids, so subscribers act on the type alone.
            EventBus.getDefault().post(AnchorRankEvent.create(AnchorRankEvent.TYPE_GET_RANK));
        }
    }
}
