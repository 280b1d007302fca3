/*
 * Shows the avatars and names of the members left without a reward. A collapse flag caps the item
 * count so only the first few appear. setOnlyOneLine redraws the list at once, while setData
 * leaves notifying to the caller.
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
import com.evneren.gugu.modules.user.view.UserAvatar;

import java.util.ArrayList;
import java.util.List;

/**
 * Avatars of members left without a reward. Collapsed, it shows one line of at most five.
 */
public class ChannelGrantRewardNotGiveAdapter extends RecyclerView.Adapter<ChannelGrantRewardNotGiveAdapter.ViewHolder> {
    /**
     * The most rows shown while collapsed.
     */
    private static final int ONE_LINE_COUNT = 5;

    private final Context context;
    private final List<ChannelRewardMember> data = new ArrayList<>();
    /**
     * Starts as false, so the full list shows until a caller collapses it.
     */
    private boolean onlyOneLine;

    public ChannelGrantRewardNotGiveAdapter(Context context) {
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
     * Redraws the rows, so the list grows or shrinks to the new count.
     */
    public void setOnlyOneLine(boolean onlyOneLine) {
        this.onlyOneLine = onlyOneLine;
        notifyDataSetChanged();
    }

    /**
     * Lets a caller read the current state before toggling it.
     */
    public boolean getOnlyOneLine() {
        return onlyOneLine;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_channel_grant_reward_not_give, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChannelRewardMember member = data.get(position);
        holder.ivIcon.setAvatar(TPUtil.parseImg(member.getAvatar(), 46, 46));
        holder.ivIcon.setIdentity(member.getIdentityLevel());
        holder.tvName.setText(member.getNickname());
    }

    @Override
    public int getItemCount() {
        // For example, 8 members collapsed give 5 rows and 3 members collapsed give 3; expanded, 8
        // members give 8.
        return onlyOneLine ? Math.min(data.size(), ONE_LINE_COUNT) : data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final UserAvatar ivIcon;
        final TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
