/*
 * Base for two-button text dialogs. It fixes the height at 125 dp converted to pixels, fixes the
 * background drawable, and keeps the presenter that dismiss forwards to. Subclasses supply the
 * text, styling and both button handlers.
 */
package com.evneren.gugu.modules.channel.model;

import android.content.Context;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.user.interfaces.IRemainingBalanceLackDialogModel;
import com.evneren.gugu.modules.user.interfaces.IRemainingBalanceLackDialogPresenter;

public abstract class AbsTextAndTwoBtnDialogModel implements IRemainingBalanceLackDialogModel {
    protected IRemainingBalanceLackDialogPresenter presenter;
    protected Context context;

    public AbsTextAndTwoBtnDialogModel(Context context) {
        this.context = context;
    }

    @Override
    public int getDialogHeight() {
        return ScreenUtil.dpToPx(125);
    }

    @Override
    public void dismiss() {
        // Fails if setPresenter has not run, since presenter is assigned only there.
        presenter.dismiss();
    }

    @Override
    public void setPresenter(IRemainingBalanceLackDialogPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getBgColorRes() {
        return R.drawable.bg_ffffff_corner_3_border_0;
    }
}
