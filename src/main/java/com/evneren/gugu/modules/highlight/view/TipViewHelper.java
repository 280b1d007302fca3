/*
 * Two-stage tip in the shared layout. The first tap on next swaps the image and button to the
 * login drawables; the second tap opens the welcome screen and removes the highlight. Skip removes
 * the highlight at either stage.
 */
package com.evneren.gugu.modules.highlight.view;

import android.databinding.DataBindingUtil;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.databinding.ViewTipFramelayoutBinding;
import com.evneren.gugu.modules.highlight.HighLight;

public class TipViewHelper extends BaseTipHelper{

    private ViewTipFramelayoutBinding mBinding;
    /**
     * Stays false until the first tap on next; the stage lives in this helper instance.
     */
    private boolean isLogin;

    @Override
    public void initView(View view, HighLight highLight) {
        mBinding = DataBindingUtil.bind(view);
        mBinding.tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highLight.remove();
            }
        });
        mBinding.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    // The clicked view supplies the context, and the true flag is passed through
                    // unchanged.
                    IntentUtil.openWelcome(v.getContext(), true);
                    highLight.remove();
                } else {
                    // Only the drawables change here, and the guide stays open for the second tap.
                    isLogin = true;
                    mBinding.ivImg.setImageResource(R.drawable.tip_chuman_login);
                    mBinding.btnNext.setImageResource(R.drawable.tip_login);
                }
            }
        });
    }
}
