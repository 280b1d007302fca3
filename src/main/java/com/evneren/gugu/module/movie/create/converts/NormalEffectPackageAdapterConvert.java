/*
 * Binds the fixed "normal" entry of the effect menu: a placeholder drawable, the localized
 * "normal" text, and hidden flags. The Integer item is not read, so every row built by this
 * convert looks the same.
 */
package com.evneren.gugu.module.movie.create.converts;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class NormalEffectPackageAdapterConvert extends AdapterConvert<Integer> {

    /**
     * FIT_CENTER keeps the whole placeholder visible, unlike the center crop used for package
     * covers.
     */
    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.FIT_CENTER;
    private boolean showNumberFlag = false;
    private boolean showNewFlag = false;
    private static final int IMAGE_WIDTH = DisplayUtils.getWidthDp() / 5;

    public NormalEffectPackageAdapterConvert() {
        super(R.layout.item_creation_menu_resource_package_flag, Integer.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, Integer data, int position) {
        ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).getHierarchy().setActualImageScaleType(scaleType);
        // Builds a resource URI so the drawee can load a local drawable through the same image
        // path.
        helper.setImageURI(R.id.sdv_cover, UriUtil.getUriForResourceId(R.drawable.pic_none));
        // Uses the application context, so no view context is needed for the label.
        helper.setText(R.id.tv_name, AppUtils.getApplication().getText(R.string.effect_normal));
        // Both branches leave the number flag hidden; the flag only changes whether its text is
        // set to "0".
        if (showNumberFlag) {
            helper.setText(R.id.tv_flag_number, String.valueOf(0));
            helper.setVisible(R.id.tv_flag_number, false);
        } else {
            helper.setVisible(R.id.tv_flag_number, false);
        }
        helper.setVisible(R.id.iv_flag_new, showNewFlag);
    }

    public NormalEffectPackageAdapterConvert scaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }
}
