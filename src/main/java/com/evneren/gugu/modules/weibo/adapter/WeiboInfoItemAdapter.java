/*
 * Feed adapter over an untyped list where each element's kind decides its row: a nested ArrayList
 * becomes the topic top block, null becomes the bottom refresh row, and anything else becomes a
 * post item. getItemViewType maps each element to one of three view types, onCreateViewHolder
 * wraps the matching custom view in a holder, and onBindViewHolder passes the element to that
 * view's setData. The constructor keeps the caller's list object, so the caller changes it and
 * notifies the adapter.
 */
package com.evneren.gugu.modules.weibo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.modules.weibo.item.WeiboHotRefreshItem;
import com.evneren.gugu.modules.weibo.item.WeiboInfoItem;
import com.evneren.gugu.modules.weibo.item.WeiboTopicTopItemManager;

import java.util.ArrayList;

public class WeiboInfoItemAdapter extends RecyclerView.Adapter {

    private ArrayList mList;

    public WeiboInfoItemAdapter(ArrayList list) {
        mList = list;
    }

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int TOP = 0;
    private static final int ITEM = 1;
    private static final int BOTTOM = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type that is neither ITEM nor TOP gets the bottom refresh row.
        return viewType == ITEM ? new WeiboInfoItemViewHolder(new WeiboInfoItem(parent.getContext())) :
                viewType == TOP ? new WeiboTopciTopManagerHolder(new WeiboTopicTopItemManager(parent.getContext())) :
                        new WeiboInfoBottomViewHolder(new WeiboHotRefreshItem(parent.getContext()));
    }

    @Override
    public int getItemViewType(int position) {
        // instanceof is false for null, so the ArrayList test can come first without catching
        // nulls; for example [list, post, null] yields TOP, ITEM, BOTTOM.
        return mList.get(position) instanceof ArrayList ? TOP : mList.get(position) == null ? BOTTOM : ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the same element, so each cast matches the holder class
        // onCreateViewHolder made for that type.
        if (getItemViewType(position) == ITEM) {
            ((WeiboInfoItemViewHolder) holder).bind(mList.get(position));
        } else if (getItemViewType(position) == TOP) {
            ((WeiboTopciTopManagerHolder) holder).bind(mList.get(position));
        } else {
            ((WeiboInfoBottomViewHolder) holder).bind();
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Each holder casts itemView back to its custom view; the cast holds because
     * onCreateViewHolder builds each holder only with that view class.
     */
    private class WeiboInfoItemViewHolder extends RecyclerView.ViewHolder {

        private WeiboInfoItem mWeiboInfoItem;

        WeiboInfoItemViewHolder(View itemView) {
            super(itemView);
            mWeiboInfoItem = (WeiboInfoItem) itemView;
        }

        public void bind(Object data) {
            mWeiboInfoItem.setData(data);
        }


    }

    private class WeiboInfoBottomViewHolder extends RecyclerView.ViewHolder {

        private WeiboHotRefreshItem mItem;

        WeiboInfoBottomViewHolder(View itemView) {
            super(itemView);
            mItem = (WeiboHotRefreshItem) itemView;
        }

        public void bind() {
            mItem.setData();
        }


    }

    private class WeiboTopciTopManagerHolder extends RecyclerView.ViewHolder {

        private WeiboTopicTopItemManager mItem;

        WeiboTopciTopManagerHolder(View itemView) {
            super(itemView);
            mItem = (WeiboTopicTopItemManager) itemView;
        }

        public void bind(Object data) {
            mItem.setData(data);
        }


    }
}
