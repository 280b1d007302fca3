/*
 * Supplies the fixed layout for the list's add-image placeholder cell, which has no per-item data
 * to bind.
 */
package com.evneren.gugu.module.post.publish;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class AddImageAdapterItem extends AdapterItem<AddImageBean> {
    @Override
    protected int getLayoutResId(@NonNull AddImageBean data) {
        return R.layout.item_publish_post_add_image;
    }

    /**
     * Nothing to bind, because AddImageBean carries no fields and the layout alone makes the cell.
     */
    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull AddImageBean data, int adapterPosition) {
        //NOP
    }
}
