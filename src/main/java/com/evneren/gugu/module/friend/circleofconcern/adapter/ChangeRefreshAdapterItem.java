/*
 * Binds the feed's refresh row so that only its refresh button reacts to taps. Binding stores the
 * row's position and data on the button as a tag. The shared click handler reads that tag back and
 * passes both values to onItemClick.
 */
package com.evneren.gugu.module.friend.circleofconcern.adapter;

import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.module.subscribe.data.ChangeRefresh;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class ChangeRefreshAdapterItem extends AdapterItem<ChangeRefresh> implements View.OnClickListener {
    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull ChangeRefresh changeRefresh, int position) {
        // Clears any row-level listener, so a tap outside the button does nothing.
        helper.itemView.setOnClickListener(null);
        helper.getView(R.id.refresh_btn).setTag(R.id.id_tag_position, Pair.create(position, changeRefresh));
        helper.getView(R.id.refresh_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The position is the one stored at the last bind of this row.
        final Pair pair = (Pair) v.getTag(R.id.id_tag_position);
        int position = (int) pair.first;
        onItemClick((ChangeRefresh) pair.second, position);
    }

    @Override
    protected int getLayoutResId(@NonNull ChangeRefresh changeRefresh) {
        return R.layout.item_circle_of_concern_refresh_change;
    }
}
