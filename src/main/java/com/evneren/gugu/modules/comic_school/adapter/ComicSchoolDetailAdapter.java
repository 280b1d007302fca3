/*
 * Shows a raw list in a RecyclerView with two row kinds. An element that is a ComicSchoolColumn is
 * drawn by a ComicSchoolDetailTop view, and any other element by a ComicSchoolDetailItem view.
 * getItemViewType picks the kind, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder passes the element at that position to the holder's view through setData.
 */
package com.evneren.gugu.modules.comic_school.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.evneren.gugu.modules.comic_school.item.ComicSchoolDetailItem;
import com.evneren.gugu.modules.comic_school.item.ComicSchoolDetailTop;
import com.evneren.gugu.modules.comic_school.val.ComicSchoolColumn;

import java.util.ArrayList;

/**
 * Flat list of a school column: the ComicSchoolColumn element is the top row, every other element
 * a content row.
 */
public class ComicSchoolDetailAdapter extends RecyclerView.Adapter {
    /**
     * This is the caller's own list, stored without copying, so changes made to it elsewhere show
     * up here only after the adapter is notified.
     */
    private ArrayList mList;

    private static final int TOP_TYPE = 0;
    private static final int ITEM_TYPE = 1;

    public ComicSchoolDetailAdapter(ArrayList list) {
        mList = list;
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position) instanceof ComicSchoolColumn ? TOP_TYPE : ITEM_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TOP_TYPE ? new TopHolder(new ComicSchoolDetailTop(parent.getContext()))
                : new ItemHolder(new ComicSchoolDetailItem(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class, not the view type; the two agree because
        // onCreateViewHolder builds a TopHolder only for TOP_TYPE.
        if (holder instanceof TopHolder) {
            ((TopHolder) holder).item.setData(mList.get(position));
        } else {
            ((ItemHolder) holder).item.setData(mList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, and RecyclerView then never asks the other methods, which
        // index mList without a check.
        return mList == null ? 0 : mList.size();
    }

    private static class TopHolder extends RecyclerView.ViewHolder {
        private final ComicSchoolDetailTop item;

        TopHolder(ComicSchoolDetailTop itemView) {
            super(itemView);
            item = itemView;
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        private final ComicSchoolDetailItem item;

        ItemHolder(ComicSchoolDetailItem itemView) {
            super(itemView);
            item = itemView;
        }
    }
}
