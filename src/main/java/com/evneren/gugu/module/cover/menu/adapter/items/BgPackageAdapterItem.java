/*
 * Binds a background-package row in the cover menu. The package thumbnail loads at a fifth of the
 * screen width, with its height taken from an aspect ratio. A price label is chosen from the price
 * type and the purchase flag. The aspect ratio is set through a chainable setter and read again on
 * every bind.
 */
package com.evneren.gugu.module.cover.menu.adapter.items;

import android.support.annotation.NonNull;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.cover.menu.CoverResourcePackage;
import com.evneren.gugu.data.model.menu.CurrencyType;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class BgPackageAdapterItem extends AdapterItem<CoverResourcePackage> {
    /**
     * Computed once when the class is initialised, so later changes to display width are not
     * picked up; a 360 dp wide screen gives 72.
     */
    private static final int IMAGE_WIDTH_DP = DisplayUtils.getWidthDp() / 5;

    private float aspectRatio = 1.0f;

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull CoverResourcePackage item, int position) {
        ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).setAspectRatio(aspectRatio);
        // Height is width divided by the aspect ratio in float, then truncated: with 72 dp and a
        // ratio of 1.5 the requested size is 72 by 48.
        helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(item.thumbnail, IMAGE_WIDTH_DP, (int) (IMAGE_WIDTH_DP / 1.0f / aspectRatio)));

        // Checks run in order, so a free package reads as free even if also marked bought, and any
        // paid, unbought type other than coins falls through to the diamond label.
        if (item.priceType == 0) {
            helper.setText(R.id.tv_price, "免费");
        } else if (item.hasBuy == 1) {
            helper.setText(R.id.tv_price, "已购买");
        } else if (item.priceType == CurrencyType.Coins.code) {
            helper.setText(R.id.tv_price, new HtmlStringBuilder()
                    .appendDrawable(R.drawable.icon_coin_26)
                    .appendSpace()
                    .appendInt(item.price)
                    .build());
        } else {
            helper.setText(R.id.tv_price, new HtmlStringBuilder()
                    .appendDrawable(R.drawable.icon_diamond_26)
                    .appendSpace()
                    .appendInt(item.price)
                    .build());
        }
    }

    public BgPackageAdapterItem aspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    @Override
    protected int getLayoutResId(@NonNull CoverResourcePackage item) {
        return R.layout.item_cover_menu_resource_bg;
    }
}
