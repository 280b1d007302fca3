/*
 * Binds a settings row whose icon reports the row's string and position through onItemClick when
 * tapped, carried as a Pair tag set on the icon during bind.
 */
package com.evneren.gugu.module.cover.menu.adapter.items;

import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class ColorSettingAdapterItem extends AdapterItem<String> implements View.OnClickListener {
    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull String s, int position) {
        // Removing the root listener leaves the icon as the only tap target.
        helper.getContentView().setOnClickListener(null);
        helper.setTag(R.id.iv_icon, R.id.id_tag_position, Pair.create(position, s));
        helper.setOnClickListener(R.id.iv_icon, this);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.id_tag_position);
        Pair pair = (Pair) tag;
        int position = (int) pair.first;
        // The second element is cast back to String, matching the item stored at bind.
        onItemClick((String) pair.second, position);
    }

    @Override
    protected int getLayoutResId(@NonNull String color) {
        return R.layout.item_cover_menu_font_color_setting;
    }
}
