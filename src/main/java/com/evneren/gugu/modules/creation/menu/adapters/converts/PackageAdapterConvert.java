/*
 * Renders a ResourcePackageInfo tile with a cover, an optional name and at most one corner flag,
 * either the new marker or the item count. Builder-style setters configure the scaling, which
 * flags may appear, which side the number sits on and whether the name shows. convert reads all of
 * these settings on every bind. Each setter returns this, so calls can be chained before the
 * converter is registered.
 */
package com.evneren.gugu.modules.creation.menu.adapters.converts;

import android.support.annotation.IntDef;
import android.support.annotation.RestrictTo;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PackageAdapterConvert extends AdapterConvert<ResourcePackageInfo> {

    private static final int IMAGE_WIDTH = DisplayUtils.getWidthDp() / 5;

    /**
     * Limits numberGravity to LEFT or RIGHT in lint checks only; with SOURCE retention it has no
     * runtime effect.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @IntDef({Gravity.LEFT,Gravity.RIGHT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GravityFlag {}

    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;
    private boolean showNumberFlag = false;
    private boolean showNewFlag = false;
    /**
     * Defaults: center-crop scaling, no flags and the name shown.
     */
    private boolean showName = true;

    @GravityFlag
    private int numberGravity = Gravity.RIGHT;

    public PackageAdapterConvert() {
        super(R.layout.item_creation_menu_resource_package_flag, ResourcePackageInfo.class);
    }

    @Override
    public void convert(ViewHolderHelper viewHolderHelper, ResourcePackageInfo resourcePackageInfo, int i1) {
        SimpleDraweeView cover = (SimpleDraweeView) viewHolderHelper.getView(R.id.sdv_cover);
        cover.getHierarchy().setActualImageScaleType(scaleType);
        viewHolderHelper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(resourcePackageInfo.thumbnail,IMAGE_WIDTH,IMAGE_WIDTH));
        viewHolderHelper.setText(R.id.tv_name,resourcePackageInfo.name);

        viewHolderHelper.setVisible(R.id.tv_name,showName);
        // The new marker takes priority. When both flags are enabled and hasNew is 1, the number
        // is hidden even if count is large.
        if(showNewFlag && resourcePackageInfo.hasNew == 1 ){
            viewHolderHelper.setVisible(R.id.iv_flag_new,true);
            viewHolderHelper.setVisible(R.id.tv_flag_number,false);
        } else {
            // 数字显示规则前提为new显示关闭
            viewHolderHelper.setVisible(R.id.iv_flag_new,false);
            if(showNumberFlag) {
                viewHolderHelper.setText(R.id.tv_flag_number,String.valueOf(resourcePackageInfo.count));
                // The text is always updated, but the number only appears when count is above 1.
                // For example, 1 stays hidden and 3 shows.
                viewHolderHelper.setVisible(R.id.tv_flag_number,resourcePackageInfo.count > 1);

                TextView tvNumber = (TextView) viewHolderHelper.getView(R.id.tv_flag_number);
                // The rule is set again on every bind because recycled views keep their previous
                // layout params. LEFT clears ALIGN_PARENT_RIGHT so the view falls back to its
                // default left placement, while RIGHT sets it.
                if(numberGravity == Gravity.LEFT){
                    ((RelativeLayout.LayoutParams)tvNumber.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
                } else if(numberGravity == Gravity.RIGHT){
                    ((RelativeLayout.LayoutParams)tvNumber.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
                }
            } else {
                // Hidden explicitly so that a recycled view from a counted row does not keep
                // showing its number.
                viewHolderHelper.setVisible(R.id.tv_flag_number,false);
            }
        }
    }


    public PackageAdapterConvert scaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public PackageAdapterConvert showFlagNew(boolean showNewFlag) {
        this.showNewFlag = showNewFlag;
        return this;
    }

    public PackageAdapterConvert showFlagNumber(boolean showNumberFlag) {
        this.showNumberFlag = showNumberFlag;
        // This overload always resets the side to RIGHT, overwriting any LEFT chosen earlier.
        this.numberGravity = Gravity.RIGHT;
        return this;
    }

    /**
     * Sets both the number flag and its side in one call.
     */
    public PackageAdapterConvert showFlagNumber(boolean showNumberFlag,@GravityFlag int numberGravity) {
        this.showNumberFlag = showNumberFlag;
        this.numberGravity = numberGravity;
        return this;
    }

    public PackageAdapterConvert showName(boolean show) {
        this.showName = show;
        return this;
    }
}
