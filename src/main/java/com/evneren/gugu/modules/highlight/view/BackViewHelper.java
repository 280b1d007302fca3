/*
 * Binds the skip tip view, whose button removes the highlight when clicked. The button is aligned
 * to the parent's left or right edge according to isLeft. The button's parent is padded at the top
 * by insetTop.
 */
package com.evneren.gugu.modules.highlight.view;

import android.databinding.DataBindingUtil;
import android.view.View;
import android.widget.RelativeLayout;

import com.evneren.gugu.databinding.TipSkipBinding;
import com.evneren.gugu.modules.highlight.HighLight;

public class BackViewHelper extends BaseTipHelper {
    private TipSkipBinding mBinding;
    private boolean isLeft;

    public BackViewHelper(int insetTop) {
        isLeft = false;
        this.insetTop = insetTop;
    }
    public BackViewHelper() {
        isLeft = false;
        this.insetTop = 0;
    }
    public BackViewHelper(boolean isLeft) {
        this.isLeft = isLeft;
        this.insetTop = 0;
    }
    /**
     * Every constructor sets this; it is 0 unless the int constructor supplies a value.
     */
    private final int insetTop;
    @Override
    public void initView(View view, final HighLight highLight) {
        mBinding = DataBindingUtil.bind(view);
        mBinding.tipsSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highLight.remove();
            }
        });
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBinding.tipsSkip.getLayoutParams();
        // addRule only changes the params object; the change takes effect at setLayoutParams
        // below.
        params.addRule(isLeft ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);

        // getParent returns a ViewParent, cast here to View; the null check covers a button that
        // is not yet attached.
        View tips_back_rl = (View) mBinding.tipsSkip.getParent();
        if (tips_back_rl != null) {
            tips_back_rl.setPadding(0, insetTop, 0, 0);
        }
        mBinding.tipsSkip.setLayoutParams(params);
    }
}
