/*
 * Binds packages into flag cells with a square thumbnail, a name and an optional new flag. Two
 * fluent setters tune the cells before binding. scaleType() picks the image scale type applied on
 * each bind. showFlagNew() enables the new flag, which then appears only for packages whose hasNew
 * is 1; the number flag is always hidden.
 */
package com.evneren.gugu.module.movie.menu.adapters;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.PackageInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class MoviePackageAdapterConvert extends AdapterConvert<PackageInfo> {

    /**
     * One fifth of the screen width in dp, fixed when the class is loaded. A 360 dp screen gives
     * 72, which is used for both sizes.
     */
    private static final int IMAGE_WIDTH = DisplayUtils.getWidthDp() / 5;
    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;
    private boolean showNewFlag = false;

    public MoviePackageAdapterConvert() {
        super(R.layout.item_creation_menu_resource_package_flag, PackageInfo.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, PackageInfo item, int position) {
        SimpleDraweeView sdvCover = (SimpleDraweeView) helper.getView(R.id.sdv_cover);
        sdvCover.getHierarchy().setActualImageScaleType(scaleType);
        // A packageType of -2 builds the URI with fixQiniuServerUrlAndCrop; every other type uses
        // fixQiniuPublicUrl.
        if (item.packageType == -2) {
            helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuServerUrlAndCrop(item.thumbnail, IMAGE_WIDTH, IMAGE_WIDTH));
        } else {
            helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(item.thumbnail, IMAGE_WIDTH, IMAGE_WIDTH));
        }
        helper.setText(R.id.tv_name, item.name);
        helper.setVisible(R.id.tv_flag_number, false);
        helper.setVisible(R.id.iv_flag_new, showNewFlag && item.hasNew == 1);
    }

    public MoviePackageAdapterConvert scaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public MoviePackageAdapterConvert showFlagNew(boolean isShow) {
        showNewFlag = isShow;
        return this;
    }
}
