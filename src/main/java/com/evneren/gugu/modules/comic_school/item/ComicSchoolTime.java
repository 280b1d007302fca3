/*
 * Shows one schedule block, with its name as a heading and its columns in a horizontal list.
 * setData stores a ComicSchoolBlockList and, when it is non-null, init sets the title and attaches
 * a new inner adapter over column_list. That adapter creates a ComicSchoolTimeItem for each row
 * and passes each column to the item's setData.
 */
package com.evneren.gugu.modules.comic_school.item;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.databinding.ComicSchoolTimeBinding;
import com.evneren.gugu.modules.comic_school.val.ComicSchoolBlockList;

import java.util.ArrayList;

public class ComicSchoolTime extends FrameLayout {

    private Object mData;
    private ComicSchoolTimeBinding mTimeBinding;

    public ComicSchoolTime(Context context) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        mTimeBinding = DataBindingUtil.inflate(inflater, R.layout.comic_school_time, this, true);
    }

    private void init(){
        final ComicSchoolBlockList val = (ComicSchoolBlockList)mData;
        mTimeBinding.title.setText(val.block_name);
        // A fresh adapter is built on every bind and replaces the previous block's columns.
        // column_list must be an ArrayList at runtime or the cast throws.
        mTimeBinding.recyclerView.setAdapter(new ComicSchoolTimeAdapter((ArrayList) val.column_list));
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, not reversed, and a new manager is also
        // set on every bind.
        mTimeBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),0,false));
    }

    public void setData(Object data) {
        this.mData = data;
        if (this.mData != null) {
            init();
        }
    }

    /**
     * Inner, non-static adapter that holds the block's column list and knows nothing of the outer
     * view's state.
     */
    class ComicSchoolTimeAdapter extends RecyclerView.Adapter {
        private ArrayList mList;
        ComicSchoolTimeAdapter(ArrayList list) {
            this.mList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row has the same view type, so each holder simply wraps a new
            // ComicSchoolTimeItem.
            return new ComicSchoolTimeViewHolder(new ComicSchoolTimeItem(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ComicSchoolTimeViewHolder)holder).bind(mList.get(position));
        }

        @Override
        public int getItemCount() {
            // A null column_list gives an empty horizontal list.
            return mList == null ? 0 : mList.size();
        }

        class ComicSchoolTimeViewHolder extends RecyclerView.ViewHolder {
            private ComicSchoolTimeItem item;
            ComicSchoolTimeViewHolder(View itemView) {
                super(itemView);
                // The cast holds because onCreateViewHolder only ever passes a
                // ComicSchoolTimeItem.
                item = (ComicSchoolTimeItem) itemView;
            }

            public void bind(Object data) {
                item.setData(data);
            }
        }
    }
}
