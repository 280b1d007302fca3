/*
 * Fills a CharacterInfo into the package-flag row with a cover image and a name. Both the count
 * badge and the new marker are always hidden. The scale type defaults to FOCUS_CROP with a focus
 * point at the top centre, so a cropped cover keeps its upper part. scaleType() can replace the
 * type, and the new type applies to rows bound after the call.
 */
package com.evneren.gugu.modules.creation.menu.adapters.items;

import android.graphics.PointF;
import android.support.annotation.NonNull;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.CharacterInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class CharacterAdapterItem extends AdapterItem<CharacterInfo> {

    /**
     * One fifth of getWidthDp, computed once when the class loads with integer division. It is
     * used as both cover dimensions.
     */
    private static final int IMAGE_WIDTH_DP = DisplayUtils.getWidthDp() / 5;
    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.FOCUS_CROP;

    @Override
    protected int getLayoutResId(@NonNull CharacterInfo characterInfo) {
        return R.layout.item_creation_menu_resource_package_flag;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull CharacterInfo item, int position) {
        ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).getHierarchy().setActualImageScaleType(scaleType);
        helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(item.thumbnail, IMAGE_WIDTH_DP, IMAGE_WIDTH_DP));
        helper.setText(R.id.tv_name, item.name);
        SimpleDraweeView view = (SimpleDraweeView) helper.getView(R.id.sdv_cover);
        view.getHierarchy().setActualImageScaleType(scaleType);
        // A focus point of (0.5, 0) means the horizontal centre at the top edge. Only FOCUS_CROP
        // uses it, so under any other scale type it has no effect.
        view.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0));
        // These badge views come with the layout but are never used for characters, so they are
        // hidden on every bind.
        helper.setVisible(R.id.tv_flag_number, false);
        helper.setVisible(R.id.iv_flag_new, false);
    }

    public CharacterAdapterItem scaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }
}
