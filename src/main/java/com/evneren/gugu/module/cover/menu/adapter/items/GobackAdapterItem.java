/*
 * Inflates the fixed goback row layout and binds nothing to it; the Integer item is not read.
 */
package com.evneren.gugu.module.cover.menu.adapter.items;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class GobackAdapterItem extends AdapterItem<Integer> {
    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull Integer item, int position) {
    }

    @Override
    protected int getLayoutResId(@NonNull Integer item) {
        return R.layout.item_cover_menu_goback;
    }
}
