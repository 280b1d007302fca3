/*
 * Supplies the layout for character sort rows; convert binds nothing and SortEntity carries no
 * fields, so every row shows the layout exactly as inflated.
 */
package com.evneren.gugu.modules.creation.menu.adapters.items;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class SortAdapterItem extends AdapterItem<SortAdapterItem.SortEntity> {

    @Override
    protected int getLayoutResId(@NonNull SortEntity item) {
        return R.layout.item_creation_menu_character_sort;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull SortEntity item, int position) {

    }

    public static final class SortEntity {

    }
}
