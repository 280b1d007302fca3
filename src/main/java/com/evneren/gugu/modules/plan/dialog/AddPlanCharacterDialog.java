/*
 * Dialog showing the user's coin and diamond balances, a cost line, and cancel and confirm
 * buttons. Cancel dismisses it; confirm only notifies the listener. While started, it is
 * registered on the default EventBus and dismisses itself when a ShopPackageEvent of type
 * on_click_shop_package_add arrives.
 */
package com.evneren.gugu.modules.plan.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.model.wealth.MyWealthBean;
import com.evneren.gugu.modules.shop_package.event.ShopPackageEvent;
import com.evneren.gugu.modules.shop_package.item.ShopPackageWealthItem;
import com.evneren.gugu.modules.shop_package.val.ShopPackageWealthVal;
import com.evneren.lib.core.common.HtmlStringBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddPlanCharacterDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Filled by setCoins; each receives a value object carrying a wealth type and a count.
     */
    private ShopPackageWealthItem wealthGold, wealthDiamond;
    private TextView tvNeedCost, tvCancel, tvConfirm;
    /**
     * Reused across setCost calls and cleared before each build.
     */
    private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();

    private OnUsePlanCharacterListener listener;

    public AddPlanCharacterDialog(Context context) {
        super(context);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so events are received only while the dialog
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        setContentView(R.layout.dialog_add_plan_character);

        wealthGold = (ShopPackageWealthItem) findViewById(R.id.wealth_gold);
        wealthDiamond = (ShopPackageWealthItem) findViewById(R.id.wealth_diamond);
        tvNeedCost = (TextView) findViewById(R.id.tv_add_character_cost);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvConfirm = (TextView) findViewById(R.id.tv_ok);

        wealthGold.setOnClickListener(this);
        wealthDiamond.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                // Confirm does not dismiss the dialog; whether it closes is left to the listener.
                if (listener != null)
                    listener.onClickConfirmUse();
                break;
        }
    }

    public void setOnUsePlanCharacterListener(OnUsePlanCharacterListener listener) {
        this.listener = listener;
    }

    /**
     * The wealth bean must be non-null; both balances are shown as plain number strings.
     */
    public void setCoins(MyWealthBean myWealthBean) {
        // wealth type 2: coins
        ShopPackageWealthVal val = new ShopPackageWealthVal();
        val.type = 2;
        val.num = String.valueOf(myWealthBean.getCoins());
        wealthGold.setData(val);

        // wealth type 1: diamonds
        ShopPackageWealthVal val1 = new ShopPackageWealthVal();
        val1.type = 1;
        val1.num = String.valueOf(myWealthBean.getGems());
        wealthDiamond.setData(val1);
    }

    public void setCost(int plan_coins, int plan_gems) {
        // The cost line is hidden only when both amounts are zero.
        tvNeedCost.setVisibility((plan_coins == 0 && plan_gems == 0) ? View.GONE : View.VISIBLE);
        // setCost(50, 3) shows "需花费 coin x50" then two spaces and "diamond x3"; setCost(0, 5)
        // still shows "coin x0" before the diamonds; setCost(50, 0) shows only the coin part.
        if (plan_gems != 0) {
            tvNeedCost.setText(htmlStringBuilder.clear()
                    .appendStr("需花费")
                    .appendSpace()
                    .appendDrawable(R.drawable.icon_coin_24)
                    .appendSpace()
                    .appendStr("x")
                    .appendStr(String.valueOf(plan_coins))
                    .appendSpace()
                    .appendSpace()
                    .appendDrawable(R.drawable.icon_diamond_24)
                    .appendSpace()
                    .appendStr("x")
                    .appendStr(String.valueOf(plan_gems))
                    .build());
        } else {
            tvNeedCost.setText(htmlStringBuilder.clear()
                    .appendStr("需花费")
                    .appendSpace()
                    .appendDrawable(R.drawable.icon_coin_24)
                    .appendSpace()
                    .appendStr("x")
                    .appendStr(String.valueOf(plan_coins))
                    .build());
        }
    }

    /**
     * Callback for the dialog's actions; this class calls only onClickConfirmUse.
     */
    public interface OnUsePlanCharacterListener {
        void onClickConfirmUse();

        void onClickAddCoin();
    }

    @Subscribe
    public void onResult(ShopPackageEvent event) {
        // Any other event type is ignored and leaves the dialog open.
        if (event.type.equals("on_click_shop_package_add"))
            dismiss();
    }
}
