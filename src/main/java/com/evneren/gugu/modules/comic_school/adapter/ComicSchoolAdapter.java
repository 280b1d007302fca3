/*
 * Drives a RecyclerView over a mixed list and picks each row's kind from the runtime class of its
 * entry. A nested ArrayList becomes the banner row, a ComicSchoolBlockList becomes a horizontal
 * schedule row, and a ComicSchoolColumn becomes a category row. getItemViewType feeds
 * onCreateViewHolder, which either wraps the shared header view or builds a fresh ComicSchoolTime
 * or ComicSchoolTypeItem. onBindViewHolder then hands the raw entry to that view's setData. The
 * banner row is never bound, so the header view is shown exactly as the caller passed it in.
 */
package com.evneren.gugu.modules.comic_school.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.modules.comic_school.item.ComicSchoolTime;
import com.evneren.gugu.modules.comic_school.item.ComicSchoolTypeItem;
import com.evneren.gugu.modules.comic_school.val.ComicSchoolBlockList;
import com.evneren.gugu.modules.comic_school.val.ComicSchoolColumn;

import java.util.ArrayList;

public class ComicSchoolAdapter extends RecyclerView.Adapter {
    /**
     * Entries are untyped, and only their class decides which row kind they get.
     */
    private ArrayList mList;
    private View mHeader;

    private static final int BANNER_TYPE = 0;
    private static final int TIME_TYPE = 1;
    private static final int TYPE_TYPE = 2;

    public ComicSchoolAdapter(ArrayList list, View header) {
        mList = list;
        mHeader = header;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in this order, and an entry of any other class falls back to the superclass
        // value 0, which equals BANNER_TYPE.
        if (mList.get(position) instanceof ArrayList) {
            return BANNER_TYPE;
        } else if (mList.get(position) instanceof ComicSchoolBlockList) {
            return TIME_TYPE;
        } else if (mList.get(position) instanceof ComicSchoolColumn) {
            return TYPE_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every banner holder wraps the same mHeader instance, while TIME_TYPE and TYPE_TYPE rows
        // get a new view each time; any other viewType returns null.
        return viewType == BANNER_TYPE ? new ComicSchoolBannerHolder(mHeader) : viewType == TIME_TYPE ? new
                ComicSchoolTimeHolder(new ComicSchoolTime(parent.getContext())) : viewType == TYPE_TYPE ? new
                ComicSchoolTypeHolder(new ComicSchoolTypeItem(parent.getContext())) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Banner rows match neither check and are left unbound, and the view type is recomputed
        // for each comparison.
        if (getItemViewType(position) == TIME_TYPE) {
            ((ComicSchoolTimeHolder) holder).bind(mList.get(position));
        }

        if (getItemViewType(position) == TYPE_TYPE) {
            ((ComicSchoolTypeHolder) holder).bind(mList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return mList == null ? 0 : mList.size();
    }

    private class ComicSchoolBannerHolder extends RecyclerView.ViewHolder {

        ComicSchoolBannerHolder(View itemView) {
            super(itemView);
        }
    }

    private class ComicSchoolTimeHolder extends RecyclerView.ViewHolder {
        private ComicSchoolTime item;

        ComicSchoolTimeHolder(View itemView) {
            super(itemView);
            // The cast relies on onCreateViewHolder having passed a ComicSchoolTime for this view
            // type.
            item = (ComicSchoolTime) itemView;
        }

        public void bind(Object data) {
            item.setData(data);
        }
    }

    private class ComicSchoolTypeHolder extends RecyclerView.ViewHolder {
        private ComicSchoolTypeItem item;

        ComicSchoolTypeHolder(View itemView) {
            super(itemView);
            item = (ComicSchoolTypeItem) itemView;
        }

        public void bind(Object data) {
            item.setData(data);
        }
    }
}
