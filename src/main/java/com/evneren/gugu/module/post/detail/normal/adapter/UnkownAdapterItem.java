/*
 * Adapter item that inflates the same layout for any post it is given and binds nothing, so the
 * row's look comes only from that layout and never changes with the data.
 */
package com.evneren.gugu.module.post.detail.normal.adapter;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class UnkownAdapterItem extends AdapterItem<CircleOfConcern>{

    @Override
    protected int getLayoutResId(@NonNull CircleOfConcern data) {
        return R.layout.item_post_unkown;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull CircleOfConcern data, int position) {
    }
}
