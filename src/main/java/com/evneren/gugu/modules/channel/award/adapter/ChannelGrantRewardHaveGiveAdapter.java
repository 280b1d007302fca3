/*
 * Shows the members who receive a reward, each with its amount and currency icon, in the order
 * setData received them. Unlike the grant list there is no header, so positions map straight onto
 * the data. The totals and icon choice reuse ChannelGrantAwardAdapter's sum and rewardIcon, so
 * both screens count and draw currencies the same way.
 */
package com.evneren.gugu.modules.channel.award.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.channel.ChannelRewardMember;
import com.evneren.gugu.modules.channel.dialog.GrantAwardInputMoneyDialog;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Members who get a reward, each with the amount and its currency, plus the totals per currency.
 */
public class ChannelGrantRewardHaveGiveAdapter extends RecyclerView.Adapter<ChannelGrantRewardHaveGiveAdapter.ViewHolder> {
    private final Context context;
    private final List<ChannelRewardMember> data = new ArrayList<>();

    public ChannelGrantRewardHaveGiveAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the members into this adapter's own list without notifying; a null list just empties
     * it.
     */
    public void setData(List<ChannelRewardMember> members) {
        data.clear();
        if (members != null) {
            data.addAll(members);
        }
    }

    /**
     * Totals are computed from the current rows each time they are asked for.
     */
    public int getCountGems() {
        return ChannelGrantAwardAdapter.sum(data, GrantAwardInputMoneyDialog.TYPE_GEMS);
    }

    public int getCountGold() {
        return ChannelGrantAwardAdapter.sum(data, GrantAwardInputMoneyDialog.TYPE_GOLD);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_channel_grant_reward_have_give, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChannelRewardMember member = data.get(position);
        holder.ivIcon.setAvatar(TPUtil.parseImg(member.getAvatar(), 46, 46));
        holder.ivIcon.setIdentity(member.getIdentityLevel());
        holder.tvName.setText(member.getNickname());
        // The amount is always shown, including 0. The grant list, by contrast, blanks any amount
        // that is not positive.
        holder.tvMoney.setText(StringUtils.formatUnit(member.getRewardValue()));
        holder.tvMoney.setCompoundDrawablesWithIntrinsicBounds(ChannelGrantAwardAdapter.rewardIcon(member.getRewardType()), 0, 0, 0);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Only caches the row's views; all data is set in onBindViewHolder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final UserAvatar ivIcon;
        final TextView tvName;
        final TextView tvMoney;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            tvMoney = itemView.findViewById(R.id.tv_money);
        }
    }
}
