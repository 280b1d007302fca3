/*
 * Binds one color swatch per row and tracks the chosen color. The swatch matching the stored color
 * gets a 2 dp border. Tapping a swatch stores its color and reports it with its position through
 * onItemClick. Position and color reach the click handler as a Pair tag on the swatch view.
 */
package com.evneren.gugu.module.cover.menu.adapter.items;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.creation.menu.base.FontColorView;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class ColorAdapterItem extends AdapterItem<Integer> implements View.OnClickListener {
    @ColorInt
    private int selectColor = Color.WHITE;

    public ColorAdapterItem(@ColorInt int selectColor) {
        this.selectColor = selectColor;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull Integer item, int position) {
        FontColorView colorView = (FontColorView) helper.getView(R.id.colorView);
        if (selectColor == item) {
            colorView.setBorderSize(ScreenUtil.dpToPx(2.0f));
        } else {
            colorView.setBorderSize(0);
        }
        colorView.setColor(item);
        // Clears the root's listener so taps reach only the swatch view.
        helper.getContentView().setOnClickListener(null);
        colorView.setTag(R.id.id_tag_position, Pair.create(position, item));
        colorView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.id_tag_position);
        Pair pair = (Pair) tag;
        int position = (int) pair.first;
        // Only the stored color changes here; other swatches keep their old borders until they are
        // rebound.
        selectColor = (int) pair.second;
        onItemClick(selectColor, position);
    }

    @Override
    protected int getLayoutResId(@NonNull Integer color) {
        return R.layout.recycler_item_menu_font_color;
    }
}
