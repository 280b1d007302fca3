/*
 * Registers the add-item layout for Integer entries with the base AdapterConvert. convert binds
 * nothing, so the layout is shown as inflated whatever the value or position.
 */
package com.evneren.gugu.module.movie.menu.adapters;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class AddAdapterConvert extends AdapterConvert<Integer> {

    public AddAdapterConvert() {
        super(R.layout.movie_item_menu_add, Integer.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, Integer data, int position) {

    }
}
