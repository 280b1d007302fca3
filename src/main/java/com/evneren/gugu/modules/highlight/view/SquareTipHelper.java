/*
 * Binds the shared tip layout to show guide_tip_34 with a join button. Skip only removes the
 * highlight. Join posts a HomeTipEvent carrying -1 and null over EventBus, then removes the
 * highlight. No highlight key is stored on either path.
 */
package com.evneren.gugu.modules.highlight.view;

import android.databinding.DataBindingUtil;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.databinding.ViewTipFramelayoutBinding;
import com.evneren.gugu.modules.highlight.HighLight;
import com.evneren.gugu.modules.highlight.event.HomeTipEvent;

import org.greenrobot.eventbus.EventBus;

public class SquareTipHelper extends BaseTipHelper{

    private ViewTipFramelayoutBinding mBinding;

    @Override
    public void initView(View view, HighLight highLight) {
        mBinding = DataBindingUtil.bind(view);
        mBinding.tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highLight.remove();
            }
        });
        mBinding.btnNext.setImageResource(R.drawable.tip_join);
        mBinding.ivImg.setImageResource(R.drawable.guide_tip_34);
        mBinding.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted first, and the guide is removed afterwards.
                EventBus.getDefault().post(new HomeTipEvent(-1, null));
                highLight.remove();
            }
        });
    }
}
