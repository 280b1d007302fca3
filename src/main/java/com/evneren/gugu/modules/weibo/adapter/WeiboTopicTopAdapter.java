/*
 * Single-type adapter: each element of the caller's list is handed, untyped, to a
 * WeiboTopicTopItem view through setData. The constructor keeps the caller's list object, and a
 * null list gives zero rows.
 */
package com.evneren.gugu.modules.weibo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.modules.weibo.item.WeiboTopicTopItem;

import java.util.ArrayList;

public class WeiboTopicTopAdapter extends RecyclerView.Adapter {

    private ArrayList mList;

    public WeiboTopicTopAdapter(ArrayList list) {
        this.mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WeiboTopicTopHolder(new WeiboTopicTopItem(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((WeiboTopicTopHolder)holder).bind(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * The cast holds because onCreateViewHolder always builds this holder around a
     * WeiboTopicTopItem.
     */
    private class WeiboTopicTopHolder extends RecyclerView.ViewHolder {

        private WeiboTopicTopItem item;

        WeiboTopicTopHolder(View itemView) {
            super(itemView);
            item = (WeiboTopicTopItem)itemView;
        }

        public void bind(Object data) {
            item.setData(data);
        }

    }
}
