/*
 * Shows a list of VipPrivilege entries in a RecyclerView, one row each with its image, title and
 * description. setData replaces the whole list and redraws every row. Each row is inflated from
 * one layout, and its holder looks up the three views once.
 */
package com.evneren.gugu.modules.vip.privilegelist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.vip.home.data.VipPrivilege;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per VIP privilege: its picture, title and description.
 */
public class PrivilegeListAdapter extends RecyclerView.Adapter<PrivilegeListAdapter.PrivilegeHolder> {

    /**
     * The adapter owns this list, and setData copies entries into it, so later changes to the
     * caller's list do not show until setData is called again.
     */
    private final List<VipPrivilege> mData = new ArrayList<>();

    public void setData(List<VipPrivilege> privilegeList) {
        mData.clear();
        // A null list leaves the adapter empty instead of failing.
        if (privilegeList != null) {
            mData.addAll(privilegeList);
        }
        notifyDataSetChanged();
    }

    @Override
    public PrivilegeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PrivilegeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_privilege_list, parent, false));
    }

    @Override
    public void onBindViewHolder(PrivilegeHolder holder, int position) {
        VipPrivilege privilege = mData.get(position);
        holder.image.setImageURI(privilege.titleImage);
        holder.title.setText(privilege.title);
        holder.desc.setText(privilege.desc);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class PrivilegeHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        TextView title;
        TextView desc;

        PrivilegeHolder(View itemView) {
            super(itemView);
            // Looking the views up once per holder spares a search on every bind.
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            desc = itemView.findViewById(R.id.desc);
        }
    }
}
