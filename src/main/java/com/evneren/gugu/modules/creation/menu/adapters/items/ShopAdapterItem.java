/*
 * Binds Integer items to the shop cover layout. convert only applies the ratio stored by
 * setAspectRatio to the cover image, so set the ratio before binding for it to show.
 */
package com.evneren.gugu.modules.creation.menu.adapters.items;

import android.support.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class ShopAdapterItem extends AdapterItem<Integer> {

    /**
     * Width-to-height ratio given to every bound cover; it stays 1, a square cover, until
     * setAspectRatio is called.
     */
    private float mAspectRatio = 1;

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    @Override
    protected int getLayoutResId(@NonNull Integer item) {
        return R.layout.item_creation_menu_resource_shop;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull Integer item, int position) {
        SimpleDraweeView sdv_cover = (SimpleDraweeView) helper.getView(R.id.sdv_cover);
        sdv_cover.setAspectRatio(mAspectRatio);
    }
}
