/*
 * Lists channel members for granting rewards. Adapter position 0 is a header drawn from the
 * presenter, and each later position maps to data index position - 1. Row amounts come from the
 * member objects themselves. When a caller changes a member's amount, changeMoney redraws that
 * row, and getCountGems and getCountGold total the amounts per currency. Taps on the avatar go to
 * the presenter and taps on the amount go to the ItemListener.
 */
package com.evneren.gugu.modules.channel.award.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.channel.ChannelRewardMember;
import com.evneren.gugu.data.model.channel.ListChannelRewardMember;
import com.evneren.gugu.module.channel.home.presenter.AbsChannelGrantAwardActivityPresenter;
import com.evneren.gugu.modules.channel.dialog.GrantAwardInputMoneyDialog;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Members who can be rewarded, under a header with the screen's image and tips. Each row shows the
 * amount entered so far; tapping the amount asks the listener for a new one.
 */
public class ChannelGrantAwardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only position 0 is the header, so every member position is offset by one.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MEMBER = 1;

    private final Context context;
    private final ItemListener itemListener;
    private final AbsChannelGrantAwardActivityPresenter presenter;
    /**
     * The row list. getData hands this same list out.
     */
    private final ArrayList<ChannelRewardMember> data = new ArrayList<>();

    public ChannelGrantAwardAdapter(Context context, ItemListener itemListener, AbsChannelGrantAwardActivityPresenter presenter) {
        this.context = context;
        this.itemListener = itemListener;
        this.presenter = presenter;
    }

    /**
     * Replaces all rows with the members of a fresh load.
     */
    public void setListRewardMember(ListChannelRewardMember listRewardMember) {
        // Does not notify the adapter, so the caller must redraw the list after loading.
        data.clear();
        if (listRewardMember != null && listRewardMember.getMembers() != null) {
            data.addAll(listRewardMember.getMembers());
        }
    }

    /**
     * Appends members after the current ones. A null list is ignored, and there is no notify here
     * either.
     */
    public void addData(List<ChannelRewardMember> members) {
        if (members != null) {
            data.addAll(members);
        }
    }

    /**
     * The live list, so callers see amounts entered through changeMoney.
     */
    public List<ChannelRewardMember> getData() {
        return data;
    }

    /**
     * Redraws the row of a member whose amount changed.
     */
    public void changeMoney(ChannelRewardMember member) {
        // The row is found with indexOf, so the member must be the same object or equal to it. The
        // +1 skips the header: a member at data index 2 redraws position 3. An unknown member is
        // ignored.
        int index = data.indexOf(member);
        if (index != -1) {
            notifyItemChanged(index + 1);
        }
    }

    public int getCountGems() {
        return sum(data, GrantAwardInputMoneyDialog.TYPE_GEMS);
    }

    public int getCountGold() {
        return sum(data, GrantAwardInputMoneyDialog.TYPE_GOLD);
    }

    /**
     * Adds rewardValue for each member whose type matches. For example, gems 10, gold 5 and gems
     * 20 give 30 for gems and 5 for gold. Also used by ChannelGrantRewardHaveGiveAdapter, so the
     * totals on both screens agree.
     */
    static int sum(List<ChannelRewardMember> members, int rewardType) {
        int count = 0;
        for (ChannelRewardMember member : members) {
            if (member.getRewardType() == rewardType) {
                count += member.getRewardValue();
            }
        }
        return count;
    }

    static int rewardIcon(int rewardType) {
        // Any type other than gems gets the coin icon.
        return rewardType == GrantAwardInputMoneyDialog.TYPE_GEMS ? R.drawable.icon_jz_30 : R.drawable.icon_coin_30;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_MEMBER;
    }

    @Override
    public int getItemCount() {
        // The header adds one, so an empty member list still shows one row.
        return data.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_channel_grant_award_header, parent, false));
        }
        return new MemberHolder(inflater.inflate(R.layout.item_channel_grant_award_member, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only position 0 gets a HeaderHolder, so every other position reads data.get(position -
        // 1).
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind();
        } else {
            ((MemberHolder) holder).bind(data.get(position - 1));
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        private final ImageView ivHead;
        private final TextView tvTips;

        HeaderHolder(View itemView) {
            super(itemView);
            ivHead = itemView.findViewById(R.id.iv_head);
            tvTips = itemView.findViewById(R.id.tv_tips);
        }

        /**
         * Re-reads the image and tips from the presenter on each bind.
         */
        void bind() {
            ivHead.setImageResource(presenter.getHeadImgRes());
            tvTips.setText(presenter.getTipsText());
        }
    }

    private class MemberHolder extends RecyclerView.ViewHolder {
        private final UserAvatar ivIcon;
        private final TextView tvName;
        private final TextView tvLabel;
        private final TextView tvMoney;

        MemberHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            tvLabel = itemView.findViewById(R.id.tv_label);
            tvMoney = itemView.findViewById(R.id.tv_money);
        }

        void bind(final ChannelRewardMember member) {
            ivIcon.setAvatar(TPUtil.parseImg(member.getAvatar(), 46, 46));
            ivIcon.setIdentity(member.getIdentityLevel());
            tvName.setText(member.getNickname());
            // Every row gets the same label, taken from the presenter.
            tvLabel.setText(presenter.getItemText());
            // An amount shows with its currency icon; none shows the bare input hint.
            if (member.getRewardValue() > 0) {
                tvMoney.setText(StringUtils.formatUnit(member.getRewardValue()));
                tvMoney.setCompoundDrawablesWithIntrinsicBounds(rewardIcon(member.getRewardType()), 0, 0, 0);
            } else {
                // The text and icon are cleared because a recycled holder could still show the
                // previous member's amount.
                tvMoney.setText("");
                tvMoney.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // Listeners are set again on each bind, so a recycled holder acts on the member it now
            // shows.
            ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onClickIcon(member);
                }
            });
            tvMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no listener was given, amount taps do nothing.
                    if (itemListener != null) {
                        itemListener.onClickInputMoney(member);
                    }
                }
            });
        }
    }

    /**
     * Gets the tapped member. After its amount changes, changeMoney redraws that row.
     */
    public interface ItemListener {
        void onClickInputMoney(ChannelRewardMember member);
    }
}
