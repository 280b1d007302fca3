/*
 * Shows a drawable chosen by the caller in the layout with an image and a bottom next control.
 * Tapping ivNext moves the HighLight on with nextExceptSkip.
 */
package com.evneren.gugu.modules.highlight.view;

import android.databinding.DataBindingUtil;
import android.support.annotation.DrawableRes;
import android.view.View;

import com.evneren.gugu.databinding.ViewTipImageBottomNextLayoutBinding;
import com.evneren.gugu.modules.highlight.HighLight;
import com.evneren.gugu.modules.highlight.interfaces.OnNextListener;

public class ImageContinueTipHelper extends BaseTipHelper{
    private ViewTipImageBottomNextLayoutBinding mBinding;
    private OnNextListener onNextListener;
    private @DrawableRes
    int imageRes;

    /**
     * The drawable resource is fixed at construction and applied to ivImg in initView.
     */
    public ImageContinueTipHelper(@DrawableRes int imageRes) {
        this.imageRes = imageRes;
    }

    public void setOnNextListener(OnNextListener onNextListener) {
        this.onNextListener = onNextListener;
    }

    @Override
    public void initView(View view, HighLight highLight) {
        mBinding = DataBindingUtil.bind(view);
        // Uses the resource passed to the constructor, so one helper class serves many guide
        // steps.
        mBinding.ivImg.setImageResource(imageRes);
        mBinding.ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highLight.nextExceptSkip();
            }
        });
    }

}
