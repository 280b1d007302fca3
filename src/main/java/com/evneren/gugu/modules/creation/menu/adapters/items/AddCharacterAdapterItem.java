/*
 * Draws a fixed add button in the shop row for an Integer item whose value is ignored. It removes
 * the cover's aspect-ratio sizing, stretches the cover to its parent and shows a bundled drawable
 * pinned to the end.
 */
package com.evneren.gugu.modules.creation.menu.adapters.items;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class AddCharacterAdapterItem extends AdapterItem<Integer> {
    @Override
    protected int getLayoutResId(@NonNull Integer integer) {
        return R.layout.item_creation_menu_resource_shop;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull Integer character, int position) {
        SimpleDraweeView sdvCover = (SimpleDraweeView) helper.getView(R.id.sdv_cover);
        // An aspect ratio of 0 turns off Fresco's ratio-based sizing, which would otherwise
        // override the MATCH_PARENT size set next.
        sdvCover.setAspectRatio(0f);
        ViewGroup.LayoutParams layoutParams = sdvCover.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // FIT_END scales the whole image to fit and aligns it to the bottom-right.
        sdvCover.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_END);
        sdvCover.setImageURI(UriUtil.getUriForResourceId(R.drawable.btn_juese));
    }
}
