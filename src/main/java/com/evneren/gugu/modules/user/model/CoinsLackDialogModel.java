/*
 * Variant of the diamond-shortage dialog data that changes only the title text, its top margin (30
 * dp) and size (14), and what the confirm button opens.
 */
package com.evneren.gugu.modules.user.model;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.user.interfaces.IRemainingBalanceLackDialogPresenter;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;

public class CoinsLackDialogModel extends DiamondLackDialogModel {
    public CoinsLackDialogModel(Context context, IRemainingBalanceLackDialogPresenter presenter) {
        super(context, presenter);
    }

    @Override
    public CharSequence getTitleText() {
        return context.getString(R.string.dialog_gold_diamond_auto_exchange_diamond_title_coins);
    }

    @Override
    public void onClickRightBtn() {
        // Unlike the parent, this posts no MoneyLackEvent and passes 1 rather than 2 as the last
        // recharge argument; with a non-Activity context it just dismisses.
        dismiss();
        if (context instanceof Activity) {
            WealthRechargeActivity.open(new ContextProxy((Activity) context), 1005, 1);
        }
    }

    @Override
    public int getTitleLayoutMarginTopDpSize() {
        return 30;
    }

    @Override
    public int getTitleTextSize() {
        return 14;
    }
}
