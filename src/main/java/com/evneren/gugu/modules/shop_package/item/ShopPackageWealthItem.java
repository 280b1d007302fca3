/*
 * Balance chip for diamonds or coins. setData takes a ShopPackageWealthVal and renders an icon, a
 * space and the amount as HtmlStringBuilder text, with a matching background and add-button
 * drawable. Tapping it opens WealthRechargeActivity. It then notifies the set Listener or, when
 * none is set, posts an ON_CLICK_SHOP_PACKAGE_ADD event on EventBus, never both.
 */
package com.evneren.gugu.modules.shop_package.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.shop_package.event.ShopPackageEvent;
import com.evneren.gugu.modules.shop_package.val.ShopPackageWealthVal;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;

import org.greenrobot.eventbus.EventBus;

public class ShopPackageWealthItem extends FrameLayout {

    /**
     * Event type posted on click when no Listener is set.
     */
    public static final String ON_CLICK_SHOP_PACKAGE_ADD = "on_click_shop_package_add";

    private ShopPackageWealthVal mData;

    /**
     * One builder is reused across bindings, and init clears it first so earlier amounts don't
     * pile up in the text.
     */
    private HtmlStringBuilder mHtmlStringBuilder;

    public ShopPackageWealthItem(Context context) {
        this(context, null);
    }

    public ShopPackageWealthItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopPackageWealthItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.shop_package_wealth_item, this);
        mHtmlStringBuilder = new HtmlStringBuilder();
    }

    private void init() {
        ShopPackageWealthVal mData = this.mData;

        mHtmlStringBuilder.clear();
        // Only type 1 takes the diamond assets; every other value, including 2, takes the coin
        // ones.
        int wealthImgId = mData.type == 1 ? R.drawable.icon_diamond_24: R.drawable.icon_coin_24;

        mHtmlStringBuilder.appendDrawable(wealthImgId).appendSpace()
                .appendStr(mData.num);

        TextView tvWealth = (TextView) findViewById(R.id.tv_wealth);
        tvWealth.setText(mHtmlStringBuilder.build());

        Drawable bg = mData.type == 1 ?
                getResources().getDrawable(R.drawable.btn_half_round_rect_blue) :
                getResources().getDrawable(R.drawable.btn_half_round_rect_orange);

        Drawable add = mData.type == 1 ?
                getResources().getDrawable(R.drawable.btn_shop_diamond_add) :
                getResources().getDrawable(R.drawable.btn_shop_gold_add);
        tvWealth.setBackgroundDrawable(bg);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; otherwise the add icon would have zero size.
        add.setBounds(0, 0, add.getMinimumWidth(), add.getMinimumHeight());
        tvWealth.setCompoundDrawables(null, null, add, null);

        // Type 1 opens recharge with argument 2, anything else with 1. The listener field is read
        // at click time, so setListener may come before or after setData.
        setOnClickListener(view -> {
            if (mData.type == 1) {
                WealthRechargeActivity.open(new ContextProxy(getContext()), 2);
            } else {
                WealthRechargeActivity.open(new ContextProxy(getContext()), 1);
            }

            if (listener != null) {
                listener.onClickRecharge();
            } else {
                ShopPackageEvent event = new ShopPackageEvent();
                event.type = ON_CLICK_SHOP_PACKAGE_ADD;
                EventBus.getDefault().post(event);
            }
        });
    }

    private @Nullable Listener listener;

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void setData(ShopPackageWealthVal mData) {
        this.mData = mData;
        if (this.mData != null) {
            init();
        }
    }

    public interface Listener {
        void onClickRecharge();
    }
}
