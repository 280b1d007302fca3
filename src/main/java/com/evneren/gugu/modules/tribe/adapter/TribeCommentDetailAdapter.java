/*
 * Drives a RecyclerView for a comment detail screen, picking one of three row kinds per list
 * entry. A null entry becomes a placeholder row, a non-null entry at position 0 becomes the header
 * row, and any other entry becomes a comment row. onCreateViewHolder builds the matching custom
 * view and wraps it in a holder that casts itemView back to that view. Binding then forwards the
 * raw list entry to the view's setData.
 */
package com.evneren.gugu.modules.tribe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.modules.tribe.item.TribeCommentDetailTopItem;
import com.evneren.gugu.modules.tribe.item.TribeMainCommentItem;
import com.evneren.gugu.modules.tribe.item.TribeMainListNullItem;

import java.util.ArrayList;

public class TribeCommentDetailAdapter extends RecyclerView.Adapter {
    private static final int TOP_ITEM = 1;
    private static final int COMMENT_ITEM = 2;
    private static final int COMMENT_NULL = 3;

    private ArrayList mList;

    public TribeCommentDetailAdapter(ArrayList list) {
        this.mList = list;
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        // The null check runs before the position check, so a list of [null] yields one
        // placeholder row and no header, and [data, null] yields a header followed by a
        // placeholder.
        if (mList.get(position) == null) {
            type = COMMENT_NULL;
        } else {
            if (position == 0) {
                type = TOP_ITEM;
            } else {
                type = COMMENT_ITEM;
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than COMMENT_NULL or TOP_ITEM falls through to a comment row holder.
        return viewType == COMMENT_NULL ?
                new TribeCommentDetailNullHolder(new TribeMainListNullItem(parent.getContext())) :
                viewType == TOP_ITEM ?
                        new TribeCommentDetailTopHolder(new TribeCommentDetailTopItem(parent.getContext())) :
                        new TribeCommentDetailItemHolder(new TribeMainCommentItem(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This branch repeats the rule in getItemViewType so each cast matches the holder built
        // for that type; changing one rule without the other causes a ClassCastException.
        if (getItemViewType(position) == COMMENT_NULL) {
            ((TribeCommentDetailNullHolder) holder).bind();
        } else {
            if (position == 0) {
                ((TribeCommentDetailTopHolder) holder).bind(mList.get(position));
            } else {
                ((TribeCommentDetailItemHolder) holder).bind(mList.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so getItemViewType and onBindViewHolder are never asked for
        // a position and never touch the null list.
        return mList != null ? mList.size() : 0;
    }

    private class TribeCommentDetailTopHolder extends RecyclerView.ViewHolder {
        private TribeCommentDetailTopItem mItem;

        TribeCommentDetailTopHolder(View itemView) {
            super(itemView);
            // The cast relies on onCreateViewHolder always passing a TribeCommentDetailTopItem for
            // this holder.
            mItem = (TribeCommentDetailTopItem) itemView;
        }

        public void bind(Object data) {
            mItem.setData(data);
        }
    }
    private class TribeCommentDetailItemHolder extends RecyclerView.ViewHolder {
        private TribeMainCommentItem mItem;

        TribeCommentDetailItemHolder(View itemView) {
            super(itemView);
            mItem = (TribeMainCommentItem) itemView;
        }

        public void bind(Object data) {
            mItem.setData(data);
        }
    }
    private class TribeCommentDetailNullHolder extends RecyclerView.ViewHolder {
        private TribeMainListNullItem mItem;

        TribeCommentDetailNullHolder(View itemView) {
            super(itemView);
            mItem = (TribeMainListNullItem) itemView;
        }

        private void bind() {
            // No list data reaches a placeholder row; it always receives the fixed value 4,
            // whatever its position.
            mItem.setData(4);
        }
    }
}
