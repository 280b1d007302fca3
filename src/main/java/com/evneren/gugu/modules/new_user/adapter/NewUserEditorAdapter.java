package com.evneren.gugu.modules.new_user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.modules.new_user.activity.NewUserEditorActivity;
import com.evneren.gugu.modules.new_user.item.NewUserEditorHeaderItem;
import com.evneren.gugu.modules.new_user.item.NewUserEditorItem;

import java.util.ArrayList;

/**
 * Shows a header row at position 0 and plain editor rows after it. Both kinds are bound from the
 * same untyped list.
 */
public class NewUserEditorAdapter extends RecyclerView.Adapter {
    private ArrayList mList;
    private final NewUserEditorActivity mHostActivity;

    private static final int USER_EDITOR_HEADER = 0;
    private static final int USER_EDITOR_ITEM = 1;

    public NewUserEditorAdapter(ArrayList list, NewUserEditorActivity activity){
        this.mList = list;
        mHostActivity =activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than the header value gets a plain item holder.
        if(viewType == USER_EDITOR_HEADER){
            holder = new NewUserEditorHeaderHolder(new NewUserEditorHeaderItem(parent.getContext()));
        }else{
            holder = new NewUserEditorItemHolder(new NewUserEditorItem(parent.getContext()));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The view type is worked out from the position again here, so the holder cast matches
        // what onCreateViewHolder built for it.
        if (getItemViewType(position) == USER_EDITOR_HEADER) {
            ((NewUserEditorHeaderHolder) holder).bind(mList.get(position));
        } else {
            ((NewUserEditorItemHolder) holder).bind(mList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return mList!=null ? mList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header. Every later position is an item.
        return position == 0 ? USER_EDITOR_HEADER : USER_EDITOR_ITEM;
    }

    private class NewUserEditorHeaderHolder extends RecyclerView.ViewHolder{
        private NewUserEditorHeaderItem mItem;
        NewUserEditorHeaderHolder(View itemView) {
            super(itemView);
            mItem = (NewUserEditorHeaderItem) itemView;
            // The header's back action finishes the host activity.
            mItem.setOnActionListener(new NewUserEditorHeaderItem.OnActionListener() {
                @Override
                public void onBackClick(View view) {
                    mHostActivity.finish();
                }
            });
        }

        public void bind(Object object){
            mItem.setData(object);
        }
    }

    private class NewUserEditorItemHolder extends RecyclerView.ViewHolder{
        private NewUserEditorItem mItem;
        NewUserEditorItemHolder(View itemView) {
            super(itemView);
            mItem = (NewUserEditorItem) itemView;
        }
        public void bind(Object object){
            mItem.setData(object);
        }
    }

}
