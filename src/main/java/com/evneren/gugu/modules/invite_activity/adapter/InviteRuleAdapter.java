/*
 * Lists invite rules in a RecyclerView with a static header at position 0 and one data-bound row
 * per later position. The header view takes no data, so the list element at index 0 is never bound
 * or shown, although it is still counted by getItemCount. Callers should therefore put a
 * placeholder or unused entry first, or the first real rule is hidden.
 */
package com.evneren.gugu.modules.invite_activity.adapter;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.databinding.InviteRuleItemBinding;
import com.evneren.gugu.modules.invite_activity.value.InviteRuleItemVal;

import java.util.List;

public class InviteRuleAdapter extends RecyclerView.Adapter {
    private List<InviteRuleItemVal> mList;
    /**
     * Instance constants for the two view types; ITEM derived from TOP so they never clash.
     */
    private final int TOP = 0;
    private final int ITEM = TOP + 1;

    public InviteRuleAdapter(List<InviteRuleItemVal> list) {
        mList = list;
    }

    /**
     * Header holder only inflates its layout and keeps no binding, because nothing in it changes
     * per list.
     */
    private class InviteRuleItemTopHolder extends RecyclerView.ViewHolder {

        InviteRuleItemTopHolder(View itemView) {
            super(itemView);
        }
    }

    private class InviteRuleItemHolder extends RecyclerView.ViewHolder {
        InviteRuleItemBinding mInviteRuleItemBinding;

        InviteRuleItemHolder(View itemView) {
            super(itemView);
            mInviteRuleItemBinding = DataBindingUtil.bind(itemView);
        }

        void setInviteRuleItemBinding(InviteRuleItemVal InviteRuleItem) {
            mInviteRuleItemBinding.setItem(InviteRuleItem);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TOP) {
            return new InviteRuleItemTopHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_rule_top, parent, false));
        } else {
            return new InviteRuleItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_rule_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the header and needs no binding; every other position is cast to the row
        // holder and given the rule at the same index.
        if (position != 0) {
            ((InviteRuleItemHolder) holder).setInviteRuleItemBinding(mList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TOP : ITEM;
    }
}
