/*
 * Supplies the fixed look and actions of the dialog shown when the diamond balance is too low,
 * with a cancel button on the left and a pay button on the right. Both buttons close the dialog
 * through the bound presenter, and the right one then opens the recharge screen. Text and styles
 * come from app resources, and the description getters return 0 or null.
 */
package com.evneren.gugu.modules.user.model;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.user.event.MoneyLackEvent;
import com.evneren.gugu.modules.user.interfaces.IRemainingBalanceLackDialogModel;
import com.evneren.gugu.modules.user.interfaces.IRemainingBalanceLackDialogPresenter;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;

import org.greenrobot.eventbus.EventBus;

public class DiamondLackDialogModel implements IRemainingBalanceLackDialogModel {
    /**
     * Protected so subclasses such as CoinsLackDialogModel can read strings and launch screens
     * with it.
     */
    protected Context context;
    private IRemainingBalanceLackDialogPresenter presenter;

    public DiamondLackDialogModel(Context context, IRemainingBalanceLackDialogPresenter presenter) {
        this.context = context;
        setPresenter(presenter);
    }

    @Override
    public int getBgColorRes() {
        return R.drawable.bg_ffffff_corner_3_border_0;
    }

    @Override
    public int getTitleColorRes() {
        return R.color.color_666666;
    }

    @Override
    public int getTitleTextSize() {
        return 12;
    }

    @Override
    public int getTitleLayoutMarginTopDpSize() {
        return 0;
    }

    @Override
    public CharSequence getTitleText() {
        return context.getString(R.string.not_enough_money);
    }

    @Override
    public int getDescTextColorRes() {
        // Returns 0 for the description colour and size, and null for its text;
        // CoinsLackDialogModel inherits these unchanged.
        return 0;
    }

    @Override
    public int getDescTextSize() {
        return 0;
    }

    @Override
    public CharSequence getDescText() {
        return null;
    }

    @Override
    public int getLeftBtnBgColorRes() {
        return 0;
    }

    @Override
    public int getLeftBtnTextColorRes() {
        return 0;
    }

    @Override
    public int getLeftBtnTextRes() {
        return R.string.gugu_customdialog_cancel;
    }

    @Override
    public void onClickLeftBtn() {
        dismiss();
    }

    @Override
    public int getRightBtnBgColorRes() {
        return R.drawable.selector_round_rect_corner_2dp_nor_fc6970_other_e84d55;
    }

    @Override
    public int getRightBtnTextColorRes() {
        return R.color.color_ffffff;
    }

    @Override
    public int getRightBtnTextRes() {
        return R.string.dialog_gold_diamond_auto_exchange_diamond_pay;
    }

    @Override
    public void onClickRightBtn() {
        // Dismisses first; only an Activity context then posts MoneyLackEvent and opens recharge,
        // because the cast to Activity requires it.
        dismiss();
        if (context instanceof Activity) {
            EventBus.getDefault().post(new MoneyLackEvent());
            WealthRechargeActivity.open(new ContextProxy((Activity) context), 1005, 2);
        }
    }

    @Override
    public void dismiss() {
        // A presenter must have been set first, since dismissal is the presenter's job and the
        // model only forwards the request.
        presenter.dismiss();
    }

    @Override
    public int getDialogHeight() {
        // Converts 125 dp to pixels for the current screen density.
        return ScreenUtil.dpToPx(125);
    }

    @Override
    public void setPresenter(IRemainingBalanceLackDialogPresenter presenter) {
        this.presenter = presenter;
    }
}
