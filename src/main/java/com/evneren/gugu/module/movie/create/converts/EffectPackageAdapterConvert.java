/*
 * Binds one PackageInfo to a menu row: a square cover from the thumbnail URL, sized by
 * IMAGE_WIDTH, the package name, a hidden number flag and a configurable new flag. The setters
 * return this, so options can be chained right after construction.
 */
package com.evneren.gugu.module.movie.create.converts;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.PackageInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class EffectPackageAdapterConvert extends AdapterConvert<PackageInfo> {

    /**
     * Applied on every bind, so a recycled view never keeps a scale type from an earlier row.
     */
    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;
    private boolean showNumberFlag = false;
    private boolean showNewFlag = false;
    /**
     * A fifth of the screen width in dp, computed once at class load and passed as both width and
     * height for the thumbnail URL.
     */
    private static final int IMAGE_WIDTH = DisplayUtils.getWidthDp() / 5;

    public EffectPackageAdapterConvert() {
        super(R.layout.item_creation_menu_resource_package_flag, PackageInfo.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, PackageInfo packageInfo, int position) {
        ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).getHierarchy().setActualImageScaleType(scaleType);
        helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(packageInfo.thumbnail, IMAGE_WIDTH, IMAGE_WIDTH));
        helper.setText(R.id.tv_name, packageInfo.name);
        // The number flag is hidden on every bind, whatever the options hold.
        helper.setVisible(R.id.tv_flag_number, false);
        helper.setVisible(R.id.iv_flag_new, showNewFlag);
    }

    public EffectPackageAdapterConvert scaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public EffectPackageAdapterConvert showFlagNew(boolean showNewFlag) {
        this.showNewFlag = showNewFlag;
        return this;
    }

    public EffectPackageAdapterConvert showFlagNumber(boolean flagNumber) {
        this.showNumberFlag = flagNumber;
        return this;
    }
}
