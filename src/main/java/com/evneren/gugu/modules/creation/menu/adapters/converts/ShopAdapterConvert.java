/*
 * Fills an Integer item into the shop row by applying only the stored aspect ratio to the cover.
 * The Integer value itself is never read.
 */
package com.evneren.gugu.modules.creation.menu.adapters.converts;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class ShopAdapterConvert extends AdapterConvert<Integer> {
    /**
     * Width-to-height ratio for the cover; 1.0 gives a square. Set it before rows bind, because
     * convert reads it at each bind.
     */
    private float mAspectRatio = 1.0f;

    public ShopAdapterConvert() {
        super(R.layout.item_creation_menu_resource_shop, Integer.class);
    }

    public void setAspectRatio(float aspectRatio) {
        this.mAspectRatio = aspectRatio;
    }

    @Override
    public void convert(ViewHolderHelper helper, Integer shopInfo, int position) {
        ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).setAspectRatio(mAspectRatio);
    }
}
