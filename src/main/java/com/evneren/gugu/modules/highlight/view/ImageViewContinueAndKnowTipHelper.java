/*
 * Binds an image tip with an optional next button and an optional know button. Next advances the
 * highlight through nextExceptSkip, and know removes the highlight. offset stores extra margins
 * for the next button, which initView adds to that button's existing margins. Because the values
 * are read only in initView, offset must be called before it to have any effect.
 */
package com.evneren.gugu.modules.highlight.view;

import android.databinding.DataBindingUtil;
import android.view.View;
import android.widget.RelativeLayout;

import com.evneren.gugu.databinding.ViewTipImageLayoutBinding;
import com.evneren.gugu.modules.highlight.HighLight;

public class ImageViewContinueAndKnowTipHelper extends BaseTipHelper {
    private ViewTipImageLayoutBinding mBinding;
    private int imageRes;
    private boolean isNext;
    private boolean isKnow;
    private int top;
    private int left;
    private int bottom;
    private int right;

    public ImageViewContinueAndKnowTipHelper(int imageRes, boolean isNext, boolean isKnow) {
        this.imageRes = imageRes;
        this.isNext = isNext;
        this.isKnow = isKnow;
    }

    /**
     * The arguments come in the order top, left, bottom, right. They are added to the current
     * margins rather than replacing them.
     */
    public void offset(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    @Override
    public void initView(View view, final HighLight highLight) {
        mBinding = DataBindingUtil.bind(view);
        mBinding.ivImg.setImageResource(imageRes);
        mBinding.ivNext.setVisibility(isNext ? View.VISIBLE : View.GONE);
        mBinding.ivKnow.setVisibility(isKnow ? View.VISIBLE : View.GONE);
        mBinding.ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highLight.nextExceptSkip();
            }
        });
        mBinding.ivKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highLight.remove();
            }
        });
        // All four at zero means no offset was given, so the next button's layout params are left
        // untouched.
        if (top == 0 && bottom == 0 && left == 0 && right == 0) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBinding.ivNext.getLayoutParams();
        // Each margin grows by its offset: a leftMargin of 20 with left = 8 becomes 28, and a
        // negative offset reduces it.
        params.leftMargin = params.leftMargin + left;
        params.topMargin = params.topMargin + top;
        params.bottomMargin = params.bottomMargin + bottom;
        params.rightMargin = params.rightMargin + right;
        // Reassigning the params is what applies the changed margins to the button.
        mBinding.ivNext.setLayoutParams(params);
    }
}
