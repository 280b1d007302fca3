/*
 * Shows color swatches, each an ARGB int, as equal-sized cells and outlines the swatch that equals
 * selectColor with an accent background. A tap reads the color at the tapped position and passes
 * it to the Listener given at construction. setSelectColor only stores the value and convert reads
 * it at bind time. Rows that are already bound keep their old highlight until the adapter rebinds
 * them.
 */
package com.evneren.gugu.modules.creation.menu.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

/**
 * 通用的颜色选择
 */
public class ColorAdapter extends QuickRecyclerAdapter<Integer> {


    private static final int MARGIN = DisplayUtils.dp2px(4);

    /**
     * Computed once when the class loads. For example, on a 1080-pixel-wide screen where 4dp is
     * 12px, the result is 1080 / 6 - 24 = 156 px, so six cells plus their margins span the width.
     */
    private static final int ITEM_SIZE = DisplayUtils.getWidthPixels() / 6 - MARGIN * 2;

    @ColorInt
    private int selectColor = 0;
    private Listener listener;

    public ColorAdapter(@NonNull Context context, @NonNull Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void convert(int i, ViewHolderHelper viewHolderHelper, @ColorInt Integer colorStr, int i1) {
        View itemView = viewHolderHelper.getView(R.id.root_view);
        View colorView = viewHolderHelper.getView(R.id.view_color);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        // The height and margins are reapplied on every bind, so recycled cells always end up the
        // same size.
        lp.height = ITEM_SIZE;
        lp.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
        colorView.setBackgroundColor(colorStr);

        // The Integer item is unboxed here, so the two colors are compared by int value rather
        // than by reference.
        if (selectColor == colorStr) {
            itemView.setBackgroundColor(ResourcesUtils.getColor(R.color.color_fc6970));
        } else {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setSelectColor(@ColorInt int selectColor) {
        this.selectColor = selectColor;
    }

    @Override
    protected int getLayoutResId(int i) {
        return R.layout.item_creation_menu_color;
    }

    @Override
    protected void onItemClick(Integer item, int position) {
        if (listener == null) {
            return;
        }
        int color = getItem(position);
        listener.onItemClick(color);
    }

    public interface Listener {
        void onItemClick(@ColorInt int color);
    }
}
