/*
 * Shows one drawable in the image tip layout and handles no clicks. One constructor picks the
 * image, and the other only sets whether the image is shown.
 */
package com.evneren.gugu.modules.highlight.view;

import android.databinding.DataBindingUtil;
import android.support.annotation.DrawableRes;
import android.view.View;

import com.evneren.gugu.databinding.ViewTipImageLayoutBinding;
import com.evneren.gugu.modules.highlight.HighLight;

public class ImageViewTipHelper extends BaseTipHelper {

    private ViewTipImageLayoutBinding mBinding;
    /**
     * Defaults to true, so the image-resource constructor always shows the image.
     */
    private boolean isShow = true;
    private @DrawableRes int imageRes;

    public ImageViewTipHelper(@DrawableRes int imageRes) {
        this.imageRes = imageRes;
    }

    /**
     * This constructor leaves imageRes at its default of 0.
     */
    public ImageViewTipHelper(boolean isShow) {
        this.isShow = isShow;
    }

    @Override
    public void initView(View view, HighLight highLight) {
        mBinding = DataBindingUtil.bind(view);
        // GONE also removes the image from layout, not only from sight.
        mBinding.ivImg.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mBinding.ivImg.setImageResource(imageRes);
    }

}
