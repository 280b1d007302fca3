/*
 * Binds the shared tip layout for the clothing guide step. Skip stores HL_40 and removes the
 * highlight. Next removes the highlight and opens ClothingGetTicketDialog, whose request result
 * then decides whether HL_40 is stored.
 */
package com.evneren.gugu.modules.highlight.view;

import android.databinding.DataBindingUtil;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.databinding.ViewTipFramelayoutBinding;
import com.evneren.gugu.modules.highlight.HighLight;
import com.evneren.gugu.modules.highlight.util.HighLightSettings;

public class ClothingTipHelper extends BaseTipHelper {
    /**
     * Kept from the constructor so the next button can show the ticket dialog later.
     */
    private FragmentManager fragmentManager;
    private ViewTipFramelayoutBinding mBinding;

    public ClothingTipHelper(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }


    @Override
    public void initView(View view, HighLight highLight) {
        mBinding = DataBindingUtil.bind(view);
        mBinding.tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HighLightSettings.setHighLightKey("HL_40");
                highLight.remove();
            }
        });
        mBinding.btnNext.setImageResource(R.drawable.tip_next);
        mBinding.ivImg.setImageResource(R.drawable.guide_tip_39);
        mBinding.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide is removed before the dialog opens, and no key is stored on this path.
                highLight.remove();
                new ClothingGetTicketDialog().show(fragmentManager, "");
            }
        });
    }
}
