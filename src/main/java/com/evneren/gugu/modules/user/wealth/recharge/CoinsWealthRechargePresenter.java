/*
 * Drives the coin recharge screen, where each listed scale is bought either with gems or with
 * money. A scale with an empty Android item is a gem exchange: paying opens a confirm dialog, and
 * accepting it calls exchangeCoins. Any other scale goes to the pay flow, and the result is
 * handled in onActivityResult. The selection lives in selectedChargeScale, and a single header
 * object is updated in place and re-added to the adapter. One shared HTML builder is cleared
 * before each text it makes. onReady sets the starting texts, registers the list item and loads
 * data, and subscribe and unSubscribe manage the event bus registration.
 */
package com.evneren.gugu.modules.user.wealth.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.wealth.CoinsChargePageInfo;
import com.evneren.gugu.data.model.wealth.WealthChargeScale;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.pay.utils.PayUtil;
import com.evneren.gugu.modules.user.controllers.CoinsDetailActivityController;
import com.evneren.gugu.modules.user.event.MoneyLackEvent;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.user.wealth.recharge.data.RechargeHeaderData;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoinsWealthRechargePresenter extends AbsWealthRechargePresenter {
    /**
     * Shared by every rich text built here. Each use starts with clear, so a result must be built
     * before the next use starts.
     */
    private HtmlStringBuilder htmlStringBuilder;
    /**
     * One instance reused as the only adapter header; both refreshHeader and refresh update it and
     * re-add it.
     */
    private final RechargeHeaderData rechargeHeaderData = new RechargeHeaderData();
    /**
     * Null until the first item click. onClickPayBtn, payDiamond and onActivityResult all act on
     * it.
     */
    private WealthChargeScale selectedChargeScale;

    CoinsWealthRechargePresenter(@NonNull IWealthView view) {
        super(view);
        htmlStringBuilder = new HtmlStringBuilder();
        rechargeHeaderData.setIconDrawableRes(R.drawable.pic_jinbi_big);
    }

    @Override
    public void onReady(@Nullable Bundle savedState) {
        super.onReady(savedState);

        getView().setTitleBarText(ResourcesUtils.getString(R.string.view_user_gold_or_diamond_bottom_btn_convert_gold));
        getView().setPayTotalCountText(getPayTotalCountStr(R.drawable.icon_renminbi_30, 0));
        getView().setPayButtonText(ResourcesUtils.getString(R.string.confirm_to_recharge));
        // Pay stays disabled until an item is chosen.
        getView().setPayEnable(false);
        getView().registerAdapterItem(new RechargeCoinsAdapterItem().itemClick(new OnItemClickListener<WealthChargeScale>() {
            @Override
            public void onItemClick(WealthChargeScale wealthChargeScale, int position) {
                // Only one scale is selected at a time. The previous one is cleared unless the
                // same item is clicked again, in which case it stays selected.
                if (selectedChargeScale != null && selectedChargeScale != wealthChargeScale) {
                    selectedChargeScale.setSelect(false);
                }
                selectedChargeScale = wealthChargeScale;

                if (selectedChargeScale != null) {
                    selectedChargeScale.setSelect(true);
                    // An empty Android item marks a gem exchange, so the total shows the gem cost
                    // and the button says convert. Otherwise it shows the money price and says
                    // recharge.
                    if (TextUtils.isEmpty(selectedChargeScale.getAndroidItem())) {
                        getView().setPayTotalCountText(getPayTotalCountStr(R.drawable.icon_diamond_30, selectedChargeScale.getGems()));
                        getView().setPayButtonText(ResourcesUtils.getString(R.string.confirm_to_convert));
                    } else {
                        getView().setPayTotalCountText(getPayTotalCountStr(R.drawable.icon_renminbi_30, selectedChargeScale.getMoney()));
                        getView().setPayButtonText(ResourcesUtils.getString(R.string.confirm_to_recharge));
                    }
                    getView().setPayEnable(true);
                } else {
                    getView().setPayTotalCountText(getPayTotalCountStr(R.drawable.icon_renminbi_30, 0));
                    getView().setPayButtonText(ResourcesUtils.getString(R.string.confirm_to_recharge));
                }
                // The selected flags live on the data items, so a full redraw is needed for the
                // item strokes to update.
                getView().getAdapter().notifyDataSetChanged();
            }
        }));

        refresh();
    }

    /**
     * Builds a label from the spend string, the given icon, a space and the count; for example,
     * icon_renminbi_30 with 0 gives the starting zero total.
     */
    private CharSequence getPayTotalCountStr(@DrawableRes int drawable, int count) {
        return htmlStringBuilder.clear()
                .appendStrRes(R.string.spend_total_count)
                .appendDrawable(drawable)
                .appendSpace()
                .appendInt(count)
                .build();
    }

    @Override
    public void subscribe() {
        super.subscribe();
        // Checking first avoids the exception EventBus throws when the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unSubscribe() {
        super.unSubscribe();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoneyLackEvent(MoneyLackEvent event) {
        getView().getActivity().finish();
    }

    @Override
    public void onClickTitleBarAction() {
        // The red point is hidden as soon as the detail screen is opened from it.
        getView().setTitleBarActionRedPointVisible(false);

        AnalyticsUtil.trackEvent("w32");
        CoinsDetailActivityController.open(getView().getActivity());
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with request code 1006, RESULT_OK and a current selection is handled; any
        // other result is ignored.
        if (requestCode == 1006
                && resultCode == Activity.RESULT_OK
                && selectedChargeScale != null) {
            // The result counts only if PayUtil.checkSameOrder accepts it for the current user id
            // and the selected item. Then the screen reports success to its caller, reloads the
            // balance header and checks for lottery chances.
            if (PayUtil.checkSameOrder(data, SettingsManagement.getUserId(), selectedChargeScale.getAndroidItem())) {
                AnalyticsUtil.trackEvent("w31", "money", "￥" + selectedChargeScale.getMoney());
                getView().getActivity().setResult(Activity.RESULT_OK);

                refreshHeader();

                checkLotteryNumber();
            }
        }
    }

    @Override
    public void onClickPayBtn() {
        if (selectedChargeScale != null) {
            // Gem scales need a confirm step first, and the dialog's accept comes back through
            // onAcceptConfirmCommand.
            if (StringUtil.isEmpty(selectedChargeScale.getAndroidItem())) {
                ConfirmCommand command = new ConfirmCommand();
                command.msg = htmlStringBuilder.clear()
                        .appendStrRes(R.string.club_shop_buy_cost)
                        .appendDrawable(R.drawable.icon_diamond_28)
                        .appendInt(selectedChargeScale.getGems())
                        .appendStrRes(R.string.star_store_buy)
                        .appendDrawable(R.drawable.icon_coin_28)
                        .appendInt(selectedChargeScale.getCoins())
                        .build();
                command.reject = ResourcesUtils.getString(R.string.dialog_giving_gift_left);
                command.accept = ResourcesUtils.getString(R.string.global_confirm);
                getView().showConfirmDialog(command);
            } else {
                // Money scales are passed to PayUtil.pay with the user id, the item and its price;
                // no result is handled in this method.
                PayUtil.pay(new ContextProxy(getView().getActivity()), false,
                        ResourcesUtils.getString(R.string.title_buy_gold),
                        null,
                        SettingsManagement.getUserId(),
                        selectedChargeScale.getAndroidItem(),
                        selectedChargeScale.getMoney());
            }
        }
    }

    @Override
    public void onAcceptConfirmCommand(ConfirmCommand command) {
        // Any accepted command leads to the gem exchange, since this presenter shows only the one
        // confirm dialog.
        payDiamond();
    }

    private void payDiamond() {
        // The selection is read when the dialog is accepted, not when it was shown, so it is
        // checked again here.
        if (selectedChargeScale != null) {
            RepositoryProvider.providerWealth()
                    .exchangeCoins(selectedChargeScale.getGems())
                    .compose(getView().<JsonElement>bindLoadingAndLife(null, true))
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement result) {
                            ToastUtils.show(R.string.activity_gold_or_diamond_title_gold_succeed);

                            // On success the caller is told that wealth changed, and the header
                            // reloads the new balances. On failure the error and the activity go
                            // to DiamondLackUtils.onShowDialog.
                            getView().getActivity().setResult(Activity.RESULT_OK);

                            refreshHeader();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            DiamondLackUtils.onShowDialog(getView().getActivity(), e);
                        }
                    });
        }
    }

    @Override
    public void refresh() {
        // Balances load in a request separate from the page, so the two may finish in either
        // order. Both write the same header object and re-add it.
        refreshHeader();

        RepositoryProvider.providerWealth()
                .getCoinsChargePageInfo()
                .compose(getView().<CoinsChargePageInfo>bindLoadingAndLife(null, true))
                .subscribe(new Consumer<CoinsChargePageInfo>() {
                    @Override
                    public void accept(CoinsChargePageInfo coinsChargePageInfo) {
                        // The red point on the title action shows only when hasNew is 1.
                        getView().setTitleBarActionRedPointVisible(coinsChargePageInfo.getHasNew() == 1);
                        getView().setActivityDesc(coinsChargePageInfo.getActivityDesc());
                        rechargeHeaderData.setWealthLotteryInfo(coinsChargePageInfo.getSource());
                        // Headers and footers are cleared before adding, so each ends up with
                        // exactly one entry.
                        getView().getAdapter().getHeaders().clear();
                        getView().getAdapter().getHeaders().add(rechargeHeaderData);
                        getView().getAdapter().getContents().addAll(coinsChargePageInfo.getExgScale());
                        getView().getAdapter().getFooters().clear();
                        getView().getAdapter().getFooters().add(coinsChargePageInfo.getDesc());
                        getView().getAdapter().notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    private void refreshHeader() {
        RepositoryProvider.providerWealth()
                .getMyWealthInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(myWealthBean -> {
                    rechargeHeaderData.setWealthCount(myWealthBean.getCoins());
                    // The title is the coins title string, a diamond icon and the gem balance,
                    // followed by a closing full-width parenthesis.
                    rechargeHeaderData.setRechargeTitle(htmlStringBuilder.clear()
                            .appendStrRes(R.string.wealth_recharge_coins_title)
                            .appendDrawable(R.drawable.icon_diamond_24)
                            .appendInt(myWealthBean.getGems())
                            .appendStr("）")
                            .build());
                    getView().getAdapter().getHeaders().clear();
                    getView().getAdapter().getHeaders().add(rechargeHeaderData);
                    getView().getAdapter().notifyDataSetChanged();
                });
    }

    /**
     * Binds one scale row. It is static and holds no presenter state, so the selection comes only
     * from each item's select flag.
     */
    public static class RechargeCoinsAdapterItem extends AdapterItem<WealthChargeScale> {
        @Override
        protected int getLayoutResId(@NonNull WealthChargeScale wealthChargeScale) {
            return R.layout.item_wealth_recharge;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull WealthChargeScale wealthChargeScale, int position) {
            // The image URL is passed through the utility with 91 by 91 before loading.
            helper.setImageURI(R.id.sdv_image, QiniuUtil.fixQiniuServerUrl(wealthChargeScale.getUrl(), 91, 91));
            helper.setText(R.id.tv_charge_count, ResourcesUtils.getString(R.string.format_count, wealthChargeScale.getCoins()));

            TextView payMoney = (TextView) helper.getView(R.id.tv_charge_cost);
            // As in the presenter, an empty Android item means the price is in gems; otherwise the
            // money price is shown with the money icon.
            if (StringUtils.isStrEmpty(wealthChargeScale.getAndroidItem())) {
                payMoney.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_diamond_30, 0, 0, 0);
                payMoney.setText(String.valueOf(wealthChargeScale.getGems()));
            } else {
                payMoney.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_renminbi_30, 0, 0, 0);
                payMoney.setText(String.valueOf(wealthChargeScale.getMoney()));
            }

            // The stroke is marked selected from the item's flag, which onItemClick sets before it
            // redraws the list.
            helper.getView(R.id.v_stroke).setSelected(wealthChargeScale.isSelect());
        }
    }
}
