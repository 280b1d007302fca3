/*
 * Renders a plain spacer row whose height in dp and background color both come from the SearchGap
 * item. It has no presenter and no click handling.
 */
package com.evneren.gugu.module.search.adapteritem;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.R;
import com.evneren.gugu.module.search.data.SearchGap;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class SearchGapAdapterItem extends AdapterItem<SearchGap> {

    @Override
    protected int getLayoutResId(@NonNull SearchGap item) {
        return R.layout.item_search_gap;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull SearchGap item, int position) {
        // The cast assumes the row sits in a RecyclerView. The height is set again on every bind
        // because a recycled spacer may still carry another gap's size; for example, a size of 10
        // becomes dp2px(10) pixels.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        params.height = DisplayUtils.dp2px(item.getSize());
        holder.itemView.setLayoutParams(params);
        // getColorRes is a color resource id, resolved to a color value before it is applied.
        holder.itemView.setBackgroundColor(ResourcesUtils.getColor(item.getColorRes()));
    }
}
