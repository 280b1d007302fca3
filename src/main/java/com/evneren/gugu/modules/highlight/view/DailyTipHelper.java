/*
 * Binds the shared tip layout to show guide_tip_35 with the skip text hidden. The next button
 * moves the HighLight on with nextExceptSkip and stores no key.
 */
package com.evneren.gugu.modules.highlight.view;

import android.databinding.DataBindingUtil;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.databinding.ViewTipFramelayoutBinding;
import com.evneren.gugu.modules.highlight.HighLight;

public class DailyTipHelper extends BaseTipHelper{

    private ViewTipFramelayoutBinding mBinding;

    @Override
    public void initView(View view, HighLight highLight) {
        mBinding = DataBindingUtil.bind(view);
        // Only the visibility hides skip; its listener is still attached, so showing it again
        // would make it remove the highlight.
        mBinding.tvSkip.setVisibility(View.GONE);
        mBinding.tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highLight.remove();
            }
        });
        mBinding.btnNext.setImageResource(R.drawable.tip_next);
        mBinding.ivImg.setImageResource(R.drawable.guide_tip_35);
        mBinding.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves on to the following step instead of closing the guide.
                highLight.nextExceptSkip();
            }
        });
    }
}
