/*
 * Runs the gift-giving dialog for a comic. Each resume fetches fresh gem and coin balances, and
 * each start loads the gift list summary. The gift the user taps arrives as a GivingGiftEvent on
 * the EventBus, and the controller only receives it between onStart and onStop. onReward checks
 * the Wallet against the chosen gift's currency and opens a recharge dialog when funds are short.
 * Otherwise it sends the give-gift request, whose callback updates balances, posts tracking events
 * and shows a success dialog.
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
import com.evneren.gugu.data.model.gift.GiftList;
import com.evneren.gugu.data.model.menu.CurrencyType;
import com.evneren.gugu.data.model.wealth.MyWealthBean;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.user.dialog.GivingGiftsDialog;
import com.evneren.gugu.modules.user.dialog.GivingGiftsRechargeDialog;
import com.evneren.gugu.modules.user.dialog.RewardSuccessDialog;
import com.evneren.gugu.modules.user.domain.RewardGiftBean;
import com.evneren.gugu.modules.user.event.GivingGiftEvent;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.gugu.modules.web_h5.event.H5Event;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GivingGiftsComicController extends GivingGiftsDialog.AbsGivingGiftsController {

    /**
     * Built on the first reward that passes the balance check and reused after that. Its callback
     * reads currentGiftBean when the response arrives, not when the request was built.
     */
    private Request rewardRequest;
    /**
     * The gift picked in the dialog, set only by onClickEvent. Null or an unset id means nothing
     * is selected, which makes onReward return early.
     */
    private GiftItem currentGiftBean;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so balances changed by a recharge screen show up on return.
        // bindToLifecycle ties the subscription to the view handler, and results are applied on
        // the main thread.
        RepositoryProvider.providerWealth().getMyWealthInfo()
                .compose(mViewHandler.<MyWealthBean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MyWealthBean>() {
                    @Override
                    public void accept(MyWealthBean myWealthBean) throws Exception {
                        mViewHandler.setGems(myWealthBean.getGems());
                        mViewHandler.setCoins(myWealthBean.getCoins());
                        // Re-applies the cost display for a gift chosen before this resume.
                        if (currentGiftBean != null) {
                            mViewHandler.setCost(currentGiftBean);
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must be registered before any GivingGiftEvent can reach onClickEvent; onStop undoes it,
        // so the two calls stay paired.
        EventBus.getDefault().register(this);
        loadGiftList();
        // Pay view state 0 is shown while no gift is selected; onClickEvent switches it to 1.
        if (currentGiftBean == null || StringUtils.isUnsetID(currentGiftBean.id)) {
            mViewHandler.setPayViewState(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickEvent(GivingGiftEvent event) {
        // Delivered on the main thread. It stores the tapped gift so onReward and onResume can use
        // it.
        currentGiftBean = event.giftBean;
        mViewHandler.setCost(currentGiftBean);
        mViewHandler.setPayViewState(1);
    }

    private void loadGiftList() {
        // Only the page total, which sets the dot count, and the under-message, which sets the
        // tips, are used from the returned list.
        getGiftList("0").subscribe(new Consumer<GiftList>() {
            @Override
            public void accept(GiftList giftList) throws Exception {
                mViewHandler.setDotSize(giftList.pageTotal);
                // A null or empty message leaves the tips unchanged. Otherwise every double quote
                // is stripped, so "Send one" with quotes becomes Send one.
                if (!TextUtils.isEmpty(giftList.underMessage)) {
                    mViewHandler.setTips(giftList.underMessage.replace("\"", ""));
                }
            }
        });
    }

    @Override
    public void onAddGems() {
        super.onAddGems();
        // Gems and coins open the same recharge activity with 1005 and differ only in the last
        // argument: 2 here, 1 in onAddCoins.
        WealthRechargeActivity.open(new ContextProxy(mViewHandler.getFgActivity()), 1005, 2);
    }

    @Override
    public void onAddCoins() {
        super.onAddCoins();
        WealthRechargeActivity.open(new ContextProxy(mViewHandler.getFgActivity()), 1005, 1);
    }

    @Override
    public void onReward() {
        // With no valid selection it only logs and returns.
        if (currentGiftBean == null || StringUtils.isUnsetID(currentGiftBean.id)) {
            LogUtils.d("onReward() 没有选择礼物 ");
            return;
        }
        LogUtils.d("onReward() giftId = "+ currentGiftBean.id);

        // Currency code 1 is checked against gems and code 2 against coins. Any other code skips
        // the balance check and goes straight to the request.
        if(currentGiftBean.currencyType.code==1){
            if(!Wallet.get().isEnoughToPayGemsWithGoldGems(currentGiftBean.price)){
                // The recharge dialog gets the current gem balance. Its listener calls onReward
                // again, so the balance check repeats after a recharge.
                GivingGiftsRechargeDialog.newInstance(currentGiftBean, Wallet.get().getGems()).setOnRechargeListener(new GivingGiftsRechargeDialog.OnRechargeListener() {
                    @Override
                    public void onRecharge() {
                        onReward();
                    }
                }).show(mViewHandler.getFragmentManager());
                return;
            }
        }else if(currentGiftBean.currencyType.code==2){
            if(!Wallet.get().isEnoughToPayCoins(currentGiftBean.price)){
                GivingGiftsRechargeDialog.newInstance(currentGiftBean, Wallet.get().getCoins()).setOnRechargeListener(new GivingGiftsRechargeDialog.OnRechargeListener() {
                    @Override
                    public void onRecharge() {
                        onReward();
                    }
                }).show(mViewHandler.getFragmentManager());
                return;
            }
        }
        if (rewardRequest == null) {
            rewardRequest = Request.build("?m=Api&c=UserExtend&a=give_gift").setMethod(1).setRequestCallback(new RequestCallback(mViewHandler.getFgActivity()) {
                @Override
                protected void onSuccess(ApiResult result) {
                    // The gift dialog is dismissed as soon as onSuccess runs, before
                    // result.isSuccess() is checked.
                    mViewHandler.getDialog().dismiss();
                    if (result.isSuccess()) {
                        AnalyticsUtil.trackEvent("ryy44","reward",(currentGiftBean.currencyType == CurrencyType.Gems?"钻石:":"金币:")+currentGiftBean.price);
                       RewardGiftBean rewardGiftBean = JSONHelper.fromJson(result.getData().toString(), RewardGiftBean.class);
                        // Balances change only when the parsed body reports result 1. The returned
                        // asset values then replace both the view's amounts and the Wallet's
                        // cached ones.
                        if (rewardGiftBean != null && rewardGiftBean.getResult() == 1) {
                            mViewHandler.setCoins(rewardGiftBean.getAsset().getCoins());
                            mViewHandler.setGems(rewardGiftBean.getAsset().getGems());
                            Wallet.get().updateCoins(rewardGiftBean.getAsset().getCoins());
                            Wallet.get().updateGems(rewardGiftBean.getAsset().getGems());
                            rewardUmeng(currentGiftBean.currencyType.code);
                            // 友盟打点。

                            RewardSuccessDialog dialog = new RewardSuccessDialog(mViewHandler.getFgActivity());
                            dialog.setMsg(String.format(
                                    mViewHandler.getFgActivity().getResources().getString(R.string.dialog_giving_gift_reward_success_msg),
                                    rewardGiftBean.getGiver_exp(),
                                    rewardGiftBean.getMedal_name()
                            ),rewardGiftBean.getExp_val(),rewardGiftBean.getExp_total());

                            // A giver experience of 0 hides the progress bar in the success
                            // dialog.
                            if(rewardGiftBean.getGiver_exp() == 0){
                                dialog.hideProgress();
                            }
                            dialog.show();
                        }
                    }
                }

                @Override
                protected boolean isGlobalHandleUnknownErrorCode() {
                    // Returning false stops the base callback from handling unknown error codes
                    // itself, leaving them to onFail.
                    return false;
                }

                @Override
                protected void onFail(Exception ex,String code) {
                    // Any failure hands the exception to DiamondLackUtils along with the
                    // foreground activity.
                    DiamondLackUtils.onShowDialog(mViewHandler.getFgActivity(), ex);
                }
            });
        }
        // Gift, receiver and comic ids are added on every send, using the current selection and
        // the view handler's ids.
        rewardRequest.addUrlParams("gift_id", currentGiftBean.id);
        rewardRequest.addUrlParams("receiver_id", mViewHandler.getUserId());
        rewardRequest.addUrlParams("comic_id", mViewHandler.getComicId());
        rewardRequest.sendRequest();
    }
    private void rewardUmeng(int code) {
        // Posts H5Event(3) first. Then code 1 sends the price with the gem suffix and code 2 with
        // the coin suffix, for example price 10 gives "10钻石", each under two event ids. Other
        // codes post only the H5Event.
        EventBus.getDefault().post(new H5Event(3));
        if(code == 1){
            AnalyticsUtil.trackEvent("sy140","reward",currentGiftBean.price+"钻石");
            AnalyticsUtil.trackEvent("sy148","reward",currentGiftBean.price+"钻石");
        }else if(code == 2){
            AnalyticsUtil.trackEvent("sy140","reward",currentGiftBean.price+"金币");
            AnalyticsUtil.trackEvent("sy148","reward",currentGiftBean.price+"金币");
        }
    }
}
