/*
 * Feeds a RecyclerView whose row layout depends only on position, not on the data. The entry at
 * index 2 gets a list-style row, and every other index gets a button-style top row. Each holder
 * casts its itemView to the custom view that onCreateViewHolder built and hands it the raw list
 * entry through setData.
 */
package com.evneren.gugu.modules.tribe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.modules.tribe.item.TribeMainTopItem;
import com.evneren.gugu.modules.tribe.item.TribeMainTopListItem;

import java.util.ArrayList;

public class TribeMainTopAdapter extends RecyclerView.Adapter {
    public static final int TOP_ITEM = 0;
    public static final int LIST_ITEM = 1;

    private ArrayList mList;

    public TribeMainTopAdapter(ArrayList list) {
        this.mList = list;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // With a 2-entry list no list-style row appears. With a 5-entry list only index 2 is
        // list-style.
        if (position == 2) {
            type = LIST_ITEM;
        } else {
            type = TOP_ITEM;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than TOP_ITEM builds the list holder.
        return viewType == TOP_ITEM ? new TribeMainTopBtnHolder(new TribeMainTopItem(parent.getContext())) :
                new TribeMainTopListHolder(new TribeMainTopListItem(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses getItemViewType so the cast always matches the holder created for that position.
        if (getItemViewType(position) == TOP_ITEM) {
            ((TribeMainTopBtnHolder) holder).bind(mList.get(position));
        } else {
            ((TribeMainTopListHolder) holder).bind(mList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so mList is never read.
        return mList != null ? mList.size() : 0;
    }

    private class TribeMainTopBtnHolder extends RecyclerView.ViewHolder {
        private TribeMainTopItem mItem;

        TribeMainTopBtnHolder(View itemView) {
            super(itemView);
            // The cast relies on onCreateViewHolder pairing this holder with a TribeMainTopItem.
            mItem = (TribeMainTopItem) itemView;
        }

        public void bind(Object data) {
            mItem.setData(data);
        }
    }
    private class TribeMainTopListHolder extends RecyclerView.ViewHolder {
        private TribeMainTopListItem mItem;

        TribeMainTopListHolder(View itemView) {
            super(itemView);
            mItem = (TribeMainTopListItem) itemView;
        }

        public void bind(Object data) {
            mItem.setData(data);
        }
    }
}
