/*
 * Binds a ResourceInfo into a cell with a cover and a name. The thumbnail URL goes through
 * QiniuUtil for a square of IMAGE_WIDTH, the number flag is hidden, and the new flag shows only
 * when showFlagNew enabled it and the item's hasNew equals 1. scaleType and showFlagNew are
 * chainable settings that are read again on every bind.
 */
package com.evneren.gugu.modules.creation.flash.menu.adapter;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class FlashAdapterConvert extends AdapterConvert<ResourceInfo> {

    /**
     * One fifth of the screen width in dp, computed once when the class loads.
     */
    private static final int IMAGE_WIDTH = DisplayUtils.getWidthDp() / 5;

    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;

    private boolean showNewFlag = false;

    public FlashAdapterConvert() {
        super(R.layout.item_creation_menu_resource_package_flag, ResourceInfo.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, ResourceInfo item, int position) {
        SimpleDraweeView draweeView = (SimpleDraweeView) helper.getView(R.id.sdv_cover);
        // Applied on each bind, so a changed scaleType reaches recycled cells once they rebind.
        draweeView.getHierarchy().setActualImageScaleType(scaleType);
        helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(item.thumbnail,
                IMAGE_WIDTH, IMAGE_WIDTH));
        helper.setText(R.id.tv_name, item.name);
        helper.setVisible(R.id.tv_flag_number, false);
        helper.setVisible(R.id.iv_flag_new, showNewFlag && item.hasNew == 1);
    }

    public FlashAdapterConvert scaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public FlashAdapterConvert showFlagNew(boolean showFlagNew) {
        this.showNewFlag = showFlagNew;
        return this;
    }
}
