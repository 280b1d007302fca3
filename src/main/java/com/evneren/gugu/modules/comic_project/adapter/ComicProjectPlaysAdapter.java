/*
 * Renders one mixed list of project entries as four kinds of row, choosing the row by each
 * element's runtime class and, for chapter entries, by their is_desc flag. The list is held by
 * reference, so its owner adds and removes elements in place and then notifies this adapter.
 * getItemViewType decides the kind, onCreateViewHolder builds the matching custom view, and
 * onBindViewHolder passes the element to that view's setData.
 */
package com.evneren.gugu.modules.comic_project.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.modules.comic_project.item.ComicProjectPlaysDescItem;
import com.evneren.gugu.modules.comic_project.item.ComicProjectPlaysListItem;
import com.evneren.gugu.modules.comic_project.item.ComicProjectPlaysListTitleItem;
import com.evneren.gugu.modules.comic_project.item.ComicProjectUserManageItem;
import com.evneren.gugu.modules.comic_project.val.ComicProjectPlaysVal;
import com.evneren.gugu.modules.comic_project.val.ComicProjectUserListVal;

import java.util.ArrayList;

public class ComicProjectPlaysAdapter extends RecyclerView.Adapter {
    private static final int PLAYS_USER = 0;
    private static final int PLAYS_ITEM = 1;
    private static final int PLAYS_TITLE = 2;
    private static final int PLAYS_DESC = 3;
    /**
     * Heterogeneous elements shared with the caller; a null list is treated as empty.
     */
    private ArrayList mList;

    /**
     * Each holder casts its item view to one custom view class, so it must only receive views
     * built for its own view type.
     */
    private class ComicProjectPlaysUserHolder extends RecyclerView.ViewHolder {
        private ComicProjectUserManageItem item;

        ComicProjectPlaysUserHolder(View itemView) {
            super(itemView);
            item = (ComicProjectUserManageItem) itemView;
        }

        public void bind(Object obj) {
            item.setData(obj);
        }
    }

    private class ComicProjectPlaysItemHolder extends RecyclerView.ViewHolder {
        private ComicProjectPlaysListItem item;

        ComicProjectPlaysItemHolder(View itemView) {
            super(itemView);
            item = (ComicProjectPlaysListItem) itemView;
        }

        public void bind(Object obj) {
            item.setData(obj);
        }
    }

    private class ComicProjectPlaysTitleHolder extends RecyclerView.ViewHolder {
        private ComicProjectPlaysListTitleItem item;

        ComicProjectPlaysTitleHolder(View itemView) {
            super(itemView);
            item = (ComicProjectPlaysListTitleItem) itemView;
        }

        public void bind(Object obj) {
            item.setData(obj);
        }
    }

    private class ComicProjectPlaysDescHolder extends RecyclerView.ViewHolder {
        private ComicProjectPlaysDescItem item;

        ComicProjectPlaysDescHolder(View itemView) {
            super(itemView);
            item = (ComicProjectPlaysDescItem) itemView;
        }

        public void bind(Object obj) {
            item.setData(obj);

        }
    }


    public ComicProjectPlaysAdapter(Context context,
                                   ArrayList mList) {
        this.mList = mList;
    }

    /**
     * User lists map to PLAYS_USER; chapter entries with is_desc set map to PLAYS_ITEM, and the
     * rest, header entries included, to PLAYS_TITLE; any other object falls through to PLAYS_DESC.
     * For example, an expanded copy made with is_desc true is drawn as a list item, while the
     * chapter above it is drawn as a title row.
     */
    @Override
    public int getItemViewType(int position) {
        if(mList.get(position) instanceof ComicProjectUserListVal){
            return PLAYS_USER;
        }else if(mList.get(position) instanceof ComicProjectPlaysVal){
            return ((ComicProjectPlaysVal)mList.get(position)).is_desc?PLAYS_ITEM:PLAYS_TITLE;
        }else{
            return PLAYS_DESC;
        }
    }

    /**
     * PLAYS_DESC is the fallback, so any type not matched above gets a description view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if(viewType == PLAYS_USER) {
            return new ComicProjectPlaysUserHolder(new ComicProjectUserManageItem(parent.getContext()));
        }

        if(viewType == PLAYS_TITLE) {
            return new ComicProjectPlaysTitleHolder( new ComicProjectPlaysListTitleItem(parent.getContext()));
        }
        if(viewType == PLAYS_ITEM) {
            return new ComicProjectPlaysItemHolder(new ComicProjectPlaysListItem(parent.getContext()));
        }
        return new ComicProjectPlaysDescHolder( new ComicProjectPlaysDescItem(parent.getContext()));
    }

    /**
     * Casts the holder to the class for the type of the element now at this position, so the list
     * must not change without a notify call, or the cast no longer matches the holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == PLAYS_USER) {
            ((ComicProjectPlaysUserHolder)holder).bind(mList.get(position));
        }

        if((getItemViewType(position) == PLAYS_ITEM)) {
            ((ComicProjectPlaysItemHolder)holder).bind(mList.get(position));
        }
        if((getItemViewType(position) == PLAYS_TITLE)) {
            ((ComicProjectPlaysTitleHolder)holder).bind(mList.get(position));
        }
        if((getItemViewType(position) == PLAYS_DESC)) {
            ((ComicProjectPlaysDescHolder)holder).bind(mList.get(position));
        }

    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }
}
