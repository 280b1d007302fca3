/*
 * Drives the gift-giving dialog for a group. It shows the user's gems and coins, loads the gift
 * list's paging and tip data, tracks which gift is selected, and sends a give_group_gift request
 * when the user rewards. The selection arrives as a GivingGiftEvent over EventBus, so it can only
 * arrive while the controller is registered between onStart and onStop. onReward checks the wallet
 * for the gift's currency, and when funds are short it opens a recharge dialog instead of sending.
 * A successful response updates Wallet and the view balances, posts RewardGroupSuccessEvent,
 * records analytics and shows a success dialog.
 */
package com.evneren.gugu.modules.user.controllers;

import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.gift.GiftItem;
import com.evneren.gugu.data.model.menu.CurrencyType;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.user.dialog.GivingGiftsDialog;
import com.evneren.gugu.modules.user.dialog.GivingGiftsRechargeDialog;
import com.evneren.gugu.modules.user.dialog.RewardSuccessDialog;
import com.evneren.gugu.modules.user.domain.RewardGiftBean;
import com.evneren.gugu.modules.user.event.GivingGiftEvent;
import com.evneren.gugu.modules.user.event.RewardGroupSuccessEvent;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GivingGiftsGroupController extends GivingGiftsDialog.AbsGivingGiftsController {


    /**
     * Built on the first reward that passes the balance checks and reused after that. Its callback
     * reads currentGiftBean when the response arrives, not when the request was sent.
     */
    private Request rewardRequest;
    /**
     * The selected gift, set only by onClickEvent. A null value or an unset id means nothing is
     * selected, and onStart and onReward both test for that.
     */
    private GiftItem currentGiftBean;

    @Override
    public void onResume() {
        super.onResume();
        // Refetches wealth on every resume, for example after coming back from the recharge screen
        // that onAddGems or onAddCoins opens. The result is bound to the view's lifecycle, and the
        // cost of the selected gift is applied again after the balances.
        RepositoryProvider.providerWealth().getMyWealthInfo().compose(mViewHandler.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    mViewHandler.setGems(bean.getGems());
                    mViewHandler.setCoins(bean.getCoins());
                    if (currentGiftBean != null) {
                        mViewHandler.setCost(currentGiftBean);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must stay paired with the unregister call in onStop, because EventBus rejects
        // registering a subscriber that is already registered.
        EventBus.getDefault().register(this);
        loadGiftList();
        // With no gift picked, pay view state 0 is shown; onClickEvent switches it to 1.
        if (currentGiftBean == null || StringUtils.isUnsetID(currentGiftBean.id)) {
            mViewHandler.setPayViewState(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it updates views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickEvent(GivingGiftEvent gugustudioEvent) {
        this.currentGiftBean = gugustudioEvent.giftBean;
        mViewHandler.setCost(currentGiftBean);
        mViewHandler.setPayViewState(1);
    }

    private void loadGiftList() {
        // Requests page "0" and uses only its paging and tip data. pageTotal sets the dot count,
        // and every double-quote is stripped from the tip, so a tip stored as "Send now" with its
        // quote marks shows as Send now. A null or empty tip leaves the tips view unchanged.
        getGiftList("0")
                .subscribe(giftList -> {
                    mViewHandler.setDotSize(giftList.pageTotal);

                    if (!TextUtils.isEmpty(giftList.underMessage)) {
                        mViewHandler.setTips(giftList.underMessage.replace("\"", ""));
                    }
                });

    }

    @Override
    public void onAddGems() {
        super.onAddGems();
        // onAddGems passes 2 as the last argument and onAddCoins passes 1; the middle value 1005
        // is the same in both.
        WealthRechargeActivity.open(new ContextProxy(mViewHandler.getFgActivity()), 1005, 2);
    }

    @Override
    public void onAddCoins() {
        super.onAddCoins();
        WealthRechargeActivity.open(new ContextProxy(mViewHandler.getFgActivity()), 1005, 1);
    }


    @Override
    public void onReward() {
        // With no selection, the method logs and returns without building or sending anything.
        if (currentGiftBean == null || StringUtils.isUnsetID(currentGiftBean.id)) {
            LogUtils.d("onReward() 没有选择礼物 ");
            return;
        }

        LogUtils.d("onReward() giftId = " + currentGiftBean.id);
        // Currency code 1 is checked against gems and code 2 against coins; any other code skips
        // both checks and sends. The recharge dialog's listener is this method, so after a
        // recharge the whole check runs again.
        if (currentGiftBean.currencyType.code == 1 && !Wallet.get().isEnoughToPayGemsWithGoldGems(currentGiftBean.price)) {
            GivingGiftsRechargeDialog.newInstance(currentGiftBean, Wallet.get().getGems())
                    .setOnRechargeListener(this::onReward)
                    .show(mViewHandler.getFragmentManager());
            return;
        }
        if (currentGiftBean.currencyType.code == 2 && !Wallet.get().isEnoughToPayCoins(currentGiftBean.price)) {
            GivingGiftsRechargeDialog.newInstance(currentGiftBean, Wallet.get().getCoins())
                    .setOnRechargeListener(this::onReward)
                    .show(mViewHandler.getFragmentManager());
            return;
        }

        // Built lazily once; later calls only add parameters and send.
        if (rewardRequest == null) {
            rewardRequest = Request.build("?m=Api&c=UserExtend&a=give_group_gift")
                    .setMethod(1)
                    .setRequestCallback(new RequestCallback(mViewHandler.getFgActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            // The dialog closes for every response that reaches onSuccess, even
                            // when result.isSuccess() is false.
                            mViewHandler.getDialog().dismiss();
                            if (result.isSuccess()) {
                                // Non-Gems currencies get the coins label, so a Gems gift priced
                                // 30 is tracked as "钻石:30" and any other gift as "金币:" plus its
                                // price.
                                AnalyticsUtil.trackEvent("ryy44", "reward", (currentGiftBean.currencyType == CurrencyType.Gems ? "钻石:" : "金币:")+ currentGiftBean.price);
                                EventBus.getDefault().post(new RewardGroupSuccessEvent());
                                // Wallet and view balances change only when the data parses and
                                // its result is 1; otherwise the dialog is closed and nothing else
                                // happens.
                                RewardGiftBean rewardGiftBean = JSONHelper.fromJson(result.getData().toString(), RewardGiftBean.class);
                                if (rewardGiftBean != null && rewardGiftBean.getResult() == 1) {
                                    Wallet.get().updateCoins(rewardGiftBean.getAsset().getCoins());
                                    Wallet.get().updateGems(rewardGiftBean.getAsset().getGems());
                                    mViewHandler.setCoins(rewardGiftBean.getAsset().getCoins());
                                    mViewHandler.setGems(rewardGiftBean.getAsset().getGems());
                                    rewardUmeng(currentGiftBean.currencyType.code);
                                    RewardSuccessDialog rewardSuccessDialog = new RewardSuccessDialog(mViewHandler.getFgActivity());
                                    // Fills the string resource with the giver's experience and
                                    // medal name, and feeds the progress with exp_val and
                                    // exp_total; a giver experience of 0 hides the progress.
                                    rewardSuccessDialog.setMsg(String.format(mViewHandler.getFgActivity().getResources().getString(R.string.dialog_giving_gift_reward_success_msg), rewardGiftBean.getGiver_exp(), rewardGiftBean.getMedal_name()), rewardGiftBean.getExp_val(), rewardGiftBean.getExp_total());
                                    if (rewardGiftBean.getGiver_exp() == 0) {
                                        rewardSuccessDialog.hideProgress();
                                    }
                                    rewardSuccessDialog.show();
                                }
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String message) {
                            // Failures go to DiamondLackUtils with the exception; no retry is made
                            // and the dialog stays open.
                            DiamondLackUtils.onShowDialog(mViewHandler.getFgActivity(), e);
                        }

                        @Override
                        protected boolean isGlobalHandleUnknownErrorCode() {
                            return false;
                        }
                    });
        }

        // Parameters go into the URL and are added again on every send, because the Request object
        // is reused.
        rewardRequest.addUrlParams("gift_id", currentGiftBean.id);
        rewardRequest.addUrlParams("receiver_id", mViewHandler.getUserId());
        rewardRequest.addUrlParams("group_id", mViewHandler.getGroupId());
        rewardRequest.sendRequest();
    }

    /**
     * Chooses the event id by origin, "sy152" from rank and "sy127" otherwise, and builds the
     * label as price plus currency name. For example, code 2 with price 10 outside rank tracks
     * "sy127" with "10金币". Codes other than 1 and 2 track nothing.
     */
    private void rewardUmeng(int code) {
        if (mViewHandler.fromRank()) {
            if (code == 1) {
                AnalyticsUtil.trackEvent("sy152", "reward", currentGiftBean.price + "钻石");
            } else if (code == 2) {
                AnalyticsUtil.trackEvent("sy152", "reward", currentGiftBean.price + "金币");
            }
        } else {
            if (code == 1) {
                AnalyticsUtil.trackEvent("sy127", "reward", currentGiftBean.price + "钻石");
            } else if (code == 2) {
                AnalyticsUtil.trackEvent("sy127", "reward", currentGiftBean.price + "金币");
            }
        }

    }
}
