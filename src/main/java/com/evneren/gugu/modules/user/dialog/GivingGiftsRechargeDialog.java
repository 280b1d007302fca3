/*
 * Bottom-sheet dialog shown when a gift costs more than the balance. It shows the price and gift
 * name, lists up to three recharge packages that cover the shortfall, and can switch on
 * gold-diamond deduction instead. newInstance packs currency type, price, name and balance into
 * the arguments; onViewCreated reads them back, binds the views and calls refreshGoodsType to load
 * packages for that currency. Currency type 1 uses the diamond icon and diamond scales, type 2 the
 * coin icon and coin scales, and any other value leaves the tips text and list empty. A successful
 * deduction switch, or an OK result for request 1006 followed by a wealth reload, dismisses the
 * dialog and then calls onRecharge on the listener.
 */
package com.evneren.gugu.modules.user.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.gift.GiftItem;
import com.evneren.gugu.data.model.wealth.DiamondChargeScale;
import com.evneren.gugu.data.model.wealth.WealthChargeScale;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.pay.utils.PayUtil;
import com.evneren.gugu.modules.user.wealth.recharge.CoinsWealthRechargePresenter;
import com.evneren.gugu.modules.user.wealth.recharge.DiamondWealthRechargePresenter;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 赠送礼物 余额不足 充值提示
 */
public class GivingGiftsRechargeDialog extends BaseDialogFragment {
    /**
     * Argument keys under which newInstance stores the values and onViewCreated reads them back.
     */
    private static String EXTRA_CURRENCY_TYPE = "currency_type";
    private static String EXTRA_BALANCE = "balance";
    private static String EXTRA_PRICE = "price";
    private static String EXTRA_GIFT_NAME = "gift_name";
    private TextView tvTips;
    private ViewGroup layoutMessage;
    private TextView tvGoldDiamondDeduction;
    private RecyclerView recyclerView;
    private MultipleTypeRecyclerAdapter adapter;
    /**
     * Copies of the arguments, filled in onViewCreated; price and balance give both the shortfall
     * passed to refreshGoodsType and the check for the deduction button.
     */
    private int balance;
    private int currencyType;
    private int price;
    @NonNull
    private String giftName;
    /**
     * Set only through setOnRechargeListener and held only in this field; it may be null, so each
     * call site checks it first.
     */
    private OnRechargeListener onRechargeListener;

    /**
     * Takes the currency code, price and title from the gift and delegates to the four-argument
     * factory.
     */
    public static GivingGiftsRechargeDialog newInstance(@NonNull GiftItem giftItem, int balance) {
        return newInstance(giftItem.currencyType.code, giftItem.price, giftItem.title, balance);
    }

    /**
     * Values travel in the fragment arguments rather than through a constructor, so the framework
     * can rebuild the dialog with them; that rebuild also needs the empty public constructor
     * below.
     */
    public static GivingGiftsRechargeDialog newInstance(int currencyType, int price, @NonNull String giftName, int balance) {
        GivingGiftsRechargeDialog rechargeDialog = new GivingGiftsRechargeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CURRENCY_TYPE, currencyType);
        bundle.putInt(EXTRA_BALANCE, balance);
        bundle.putInt(EXTRA_PRICE, price);
        bundle.putString(EXTRA_GIFT_NAME, giftName);
        rechargeDialog.setArguments(bundle);
        return rechargeDialog;
    }

    public GivingGiftsRechargeDialog() {
    }

    /**
     * Uses the class name as the fragment tag.
     */
    public void show(@NonNull FragmentManager fm) {
        show(fm, getClass().getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here because DialogFragment applies it when it creates the dialog,
        // which happens after onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.LightAppTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A half-transparent background, bottom gravity and full screen width make the content sit
        // as a sheet along the bottom edge; getWindow may return null, hence the check.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ResourcesUtils.getColor(R.color.color_transparent_50)));
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().getAttributes().width = DisplayUtils.getWidthPixels();
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_giving_gifts_recharge, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A click on the root view, outside any child that handles its own clicks, closes the
        // dialog.
        view.setOnClickListener(v -> dismiss());
        Bundle bundle = getArguments();
        // Without arguments the method stops here, so no views are bound, no handlers are set and
        // no packages are loaded.
        if (bundle == null) return;
        currencyType = bundle.getInt(EXTRA_CURRENCY_TYPE);
        balance = bundle.getInt(EXTRA_BALANCE);
        price = bundle.getInt(EXTRA_PRICE);
        giftName = bundle.getString(EXTRA_GIFT_NAME);
        tvTips = (TextView) view.findViewById(R.id.tv_tips);
        layoutMessage = (ViewGroup) view.findViewById(R.id.layout_message);
        tvGoldDiamondDeduction = (TextView) view.findViewById(R.id.tv_gold_diamond_deduction);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // 金币，钻石抵扣点击
        tvGoldDiamondDeduction.setText(new HtmlStringBuilder()
                .appendStr("使用").appendSpace().appendDrawable(R.drawable.icon_jz_30).appendSpace().appendStr("抵扣").build());
        // Turns the gold-diamond deduction switch on through the user repository, with a loading
        // dialog covering the request on success or failure. On success the button is hidden, the
        // dialog closes and the listener is told. Errors are logged and shown as a toast, and the
        // dialog stays open. bindToLifecycle drops the result if the fragment's lifecycle ends
        // first.
        tvGoldDiamondDeduction.setOnClickListener(v -> {
            // 金币钻石抵扣，还要后台设置开关
            RepositoryProvider.providerUser().setGoldGemSwitch(true)
                    .doOnSubscribe(disposable -> showLoadingDialog())
                    .doFinally(this::dismissLoadingDialog)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
                tvGoldDiamondDeduction.setVisibility(View.GONE);
                dismissAllowingStateLoss();
                if (onRechargeListener != null) onRechargeListener.onRecharge();
            }, throwable -> {
                LogUtils.e(throwable);
                ToastUtils.show(ExceptionUtils.getDescription(throwable));
            });
        });
        // Type 1 shows the price in blue beside the diamond icon; tapping the message row opens
        // WealthRechargeActivity with 2 and closes this dialog. The type 2 branch mirrors it with
        // the coin icon and passes 1.
        if (currencyType == 1) {
            // Text
            tvTips.setText(new HtmlStringBuilder()
                    .appendStr("你将支付").appendSpace().appendDrawable(R.drawable.icon_diamond_24)
                    .appendColorStr("#5BB4F3", String.valueOf(price))
                    .appendSpace()
                    .appendStr("购买").appendColorStr("#333333", giftName)
                    .build());
            // 点击
            layoutMessage.setOnClickListener(v -> {
                WealthRechargeActivity.open(new ContextProxy(GivingGiftsRechargeDialog.this), 2);
                dismiss();
            });
        } else if (currencyType == 2) {
            // Text
            tvTips.setText(new HtmlStringBuilder()
                    .appendStr("你将支付").appendSpace().appendDrawable(R.drawable.icon_coin_24)
                    .appendColorStr("#EEBA00", String.valueOf(price))
                    .appendSpace()
                    .appendStr("购买").appendColorStr("#333333", giftName)
                    .build());
            // 点击
            layoutMessage.setOnClickListener(v -> {
                WealthRechargeActivity.open(new ContextProxy(GivingGiftsRechargeDialog.this), 1);
                dismiss();
            });
        }
        // Both package presenters are registered whatever the currency; refreshGoodsType fills the
        // list with only one kind of scale.
        adapter = MultipleTypeRecyclerAdapter.create(view.getContext());

        // add presenter
        adapter.register(new DiamondWealthRechargePresenter.RechargeDiamondAdapterItem() {
            @Override
            protected void onItemClick(@NonNull DiamondChargeScale diamondChargeScale, int position) {
                // Each tap logs two analytics events and starts a payment for the tapped package's
                // Android item and money under the current user id; the dialog is not dismissed
                // while paying.
                super.onItemClick(diamondChargeScale, position);
                AnalyticsUtil.trackEvent("cx006");
                AnalyticsUtil.trackEvent("sy327", "item", "钻石x" + diamondChargeScale.getGems());
                // 请求支付(钻石）
                PayUtil.pay(new ContextProxy(GivingGiftsRechargeDialog.this), false, ResourcesUtils.getString(R.string.title_buy_diamond), null,
                        SettingsManagement.getUserId(), diamondChargeScale.getAndroidItem(), diamondChargeScale.getMoney());
            }
        });
        adapter.register(new CoinsWealthRechargePresenter.RechargeCoinsAdapterItem() {
            @Override
            protected void onItemClick(@NonNull WealthChargeScale wealthChargeScale, int position) {
                super.onItemClick(wealthChargeScale, position);
                AnalyticsUtil.trackEvent("cx006");
                AnalyticsUtil.trackEvent("sy327", "item", "金币x" + wealthChargeScale.getCoins());
                // 请求支付(金币）
                PayUtil.pay(new ContextProxy(GivingGiftsRechargeDialog.this), false, ResourcesUtils.getString(R.string.title_buy_gold), null,
                        SettingsManagement.getUserId(), wealthChargeScale.getAndroidItem(), wealthChargeScale.getMoney());
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Rows are spaced 15 dp apart. The amount passed next is the shortfall |price − balance|:
        // with a price of 100 and a balance of 30 it is 70, so only packages of at least 70 units
        // are listed.
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, DisplayUtils.dp2px(15f)));
        // 刷新商品列表，显示可用的充值点
        refreshGoodsType(currencyType, Math.abs(price - balance));
    }

    /**
     * 刷新商品列表，显示可用的充值点
     */
    private void refreshGoodsType(int currencyType, int amount) {
        // Loads the diamond page. The deduction button shows only when getAllowGoldGem() is not 1
        // and the wallet's gems plus gold gems cover the price; for example, 40 + 70 = 110 against
        // a price of 100 shows it. The scales are then scanned in server order. Those with a
        // non-empty Android item and at least amount gems are kept, and an empty result clears the
        // list. Errors are logged and toasted and leave the list unchanged.
        if (currencyType == 1) {
            RepositoryProvider.providerWealth().getDiamondChargePageInfo()
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(wealth -> {
                // 显示金币钻石抵扣规则
                boolean showDeduction = wealth.getAllowGoldGem() != 1 && Wallet.get().getGems() + Wallet.get().getGoldGems() >= price;
                tvGoldDiamondDeduction.setVisibility(showDeduction ? View.VISIBLE : View.GONE);
                // 挑选出大于等于所需要资费的商品，最多做多3个
                List<DiamondChargeScale> goodsList = new ArrayList<>();
                List<DiamondChargeScale> diamondChargeScaleList = wealth.getChargeScale();
                for (DiamondChargeScale scale : diamondChargeScaleList) {
                    if (!StringUtils.isStrEmpty(scale.getAndroidItem()) && scale.getGems() >= amount) {
                        goodsList.add(scale);
                    }
                    // The size check runs after each element, so the loop ends as soon as the
                    // third match is kept and skips the rest.
                    if (goodsList.size() == 3) {
                        break;
                    }
                }
                // 赋值刷新
                adapter.getContents().setAll(goodsList);
                adapter.notifyDataSetChanged();
            }, throwable -> {
                LogUtils.e(throwable);
                ToastUtils.show(ExceptionUtils.getDescription(throwable));
            });
        } else if (currencyType == 2) {
            // Same selection for coins, by getCoins. It is done inside map, before observeOn, so
            // it runs on the thread that emits the page, and only the finished list reaches the
            // main thread. This path never touches the deduction button, which keeps whatever
            // visibility it had.
            RepositoryProvider.providerWealth().getCoinsChargePageInfo()
                    .map(coinsChargePageInfo -> {
                        // 挑选出大于等于所需要资费的商品，最多做多3个
                        List<WealthChargeScale> goodsList = new ArrayList<>();
                        List<WealthChargeScale> chargeScaleList = coinsChargePageInfo.getExgScale();
                        for (WealthChargeScale scale : chargeScaleList) {
                            if (!StringUtils.isStrEmpty(scale.getAndroidItem()) && scale.getCoins() >= amount) {
                                goodsList.add(scale);
                            }
                            if (goodsList.size() == 3) {
                                break;
                            }
                        }
                        return goodsList;
                    })
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(goodsList -> {
                // 赋值刷新
                adapter.getContents().setAll(goodsList);
                adapter.notifyDataSetChanged();
            }, throwable -> {
                LogUtils.e(throwable);
                ToastUtils.show(ExceptionUtils.getDescription(throwable));
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 1006 with RESULT_OK. The wallet info is fetched again before
        // the dialog closes and the listener fires. bindUntilEvent(DESTROY) keeps the request
        // alive through a stop but not past destruction. On failure the dialog stays open and a
        // toast is shown.
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            RepositoryProvider.providerWealth().getMyWealthInfo()
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(myWealthBean -> {
                dismissAllowingStateLoss();
                if (onRechargeListener != null) onRechargeListener.onRecharge();
            }, throwable -> {
                LogUtils.e(throwable);
                ToastUtils.show(ExceptionUtils.getDescription(throwable));
            });
        }
    }

    public OnRechargeListener getOnRechargeListener() {
        return onRechargeListener;
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public GivingGiftsRechargeDialog setOnRechargeListener(OnRechargeListener onRechargeListener) {
        this.onRechargeListener = onRechargeListener;
        return this;
    }

    /**
     * Called after a successful recharge or deduction switch, once the dialog has been dismissed.
     */
    public interface OnRechargeListener {
        void onRecharge();
    }
}
