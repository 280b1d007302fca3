/*
 * Renders the rank list's closing row: each Character in the adapter's footers gets a fixed
 * layout.
 */
package com.evneren.gugu.module.star.rank;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class FooterAdapterItem extends AdapterItem<Character> {
    @Override
    protected int getLayoutResId(@NonNull Character data) {
        return R.layout.item_club_rank_footer;
    }

    /**
     * Empty on purpose, since the footer layout shows no data.
     */
    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull Character data, int position) {

    }
}
