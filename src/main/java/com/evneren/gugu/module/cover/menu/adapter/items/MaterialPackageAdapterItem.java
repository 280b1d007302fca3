/*
 * Binds a resource package row with a square thumbnail, name, price label and an optional count
 * badge. The price label shows free, a diamond or coin price, or bought, using the package's own
 * isFree and isShouldBuy checks. A chainable flag controls the count badge.
 */
package com.evneren.gugu.module.cover.menu.adapter.items;

import android.support.annotation.NonNull;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.cover.menu.CoverResourcePackage;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class MaterialPackageAdapterItem extends AdapterItem<CoverResourcePackage> {
    /**
     * A fifth of the screen width in dp, fixed at class initialisation and used for both image
     * sides.
     */
    private static final int IMAGE_WIDTH_DP = DisplayUtils.getWidthDp() / 5;

    private boolean showNumberFlag = false;

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull CoverResourcePackage item, int position) {
        ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(item.thumbnail, IMAGE_WIDTH_DP, IMAGE_WIDTH_DP));
        helper.setText(R.id.tv_name, item.name);

        if (item.isFree()) {
            helper.setText(R.id.tv_price, "免费");
        } else {
            if (item.isShouldBuy()) {
                // Price type 1 selects the diamond icon; any other type gets the coin icon.
                boolean diamond = item.priceType == 1;
                helper.setText(R.id.tv_price, new HtmlStringBuilder()
                        .appendDrawable(diamond ? R.drawable.icon_diamond_24 : R.drawable.icon_coin_24)
                        .appendSpace()
                        .appendInt(item.price)
                        .build());
            } else {
                helper.setText(R.id.tv_price, "已购买");
            }
        }

        if (showNumberFlag) {
            helper.setText(R.id.tv_flag_number, String.valueOf(item.total));
            // The count text is written whenever the flag is on but shown only above one, so a
            // package of 1 has no badge and one of 3 shows 3.
            helper.setVisible(R.id.tv_flag_number, item.total > 1);
        } else {
            helper.setVisible(R.id.tv_flag_number, false);
        }

        // The new-item flag in this layout is always hidden.
        helper.setVisible(R.id.iv_flag_new, false);
    }

    public MaterialPackageAdapterItem showFlagNumber(boolean showNumberFlag) {
        this.showNumberFlag = showNumberFlag;
        return this;
    }

    @Override
    protected int getLayoutResId(@NonNull CoverResourcePackage item) {
        return R.layout.item_creation_menu_resource_package_price;
    }
}
