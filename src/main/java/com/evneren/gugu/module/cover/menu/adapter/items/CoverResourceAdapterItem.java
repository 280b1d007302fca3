/*
 * Binds a single cover resource as a square thumbnail with the price label hidden. The image scale
 * type defaults to center crop and can be changed through a chainable setter before rows are
 * bound.
 */
package com.evneren.gugu.module.cover.menu.adapter.items;

import android.support.annotation.NonNull;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.cover.menu.CoverResourceInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class CoverResourceAdapterItem extends AdapterItem<CoverResourceInfo> {
    /**
     * Evaluated once at class initialisation; a fifth of the screen width in dp, used for both
     * sides of the thumbnail request.
     */
    private static final int IMAGE_WIDTH_DP = DisplayUtils.getWidthDp() / 5;

    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull CoverResourceInfo item, int position) {
        ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).getHierarchy().setActualImageScaleType(scaleType);
        ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).setAspectRatio(1.0f);

        helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(item.thumbnail, IMAGE_WIDTH_DP, IMAGE_WIDTH_DP));
        // The layout is the same one the background-package row uses, so its price view is hidden
        // here.
        helper.setVisible(R.id.tv_price, false);
    }

    public CoverResourceAdapterItem scaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    @Override
    protected int getLayoutResId(@NonNull CoverResourceInfo item) {
        return R.layout.item_cover_menu_resource_bg;
    }
}
