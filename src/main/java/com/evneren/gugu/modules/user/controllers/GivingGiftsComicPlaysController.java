/*
 * Runs the gift-giving dialog for a drama, with the same lifecycle as the comic controller. Resume
 * refreshes balances from the wealth repository, start registers on the EventBus and loads the
 * gift list summary, and GivingGiftEvent records the tapped gift. onReward checks the Wallet for
 * the gift's currency and either opens a recharge dialog or calls onSetApi. onSetApi and
 * rewardUmeng are protected, so subclasses can replace the request or the tracking while keeping
 * the balance check.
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

public class GivingGiftsComicPlaysController extends GivingGiftsDialog.AbsGivingGiftsController {

    /**
     * Protected so subclasses can read it. It is created once in onSetApi and reused for every
     * later send.
     */
    protected Request rewardRequest;
    /**
     * Set only by onClickEvent. Null or an unset id blocks onReward and keeps the pay view in
     * state 0 on start.
     */
    protected GiftItem currentGiftBean;

    @Override
    public void onResume() {
        super.onResume();
        // Fetched on every resume and applied on the main thread. The subscription is bound to the
        // view handler's lifecycle.
        RepositoryProvider.providerWealth().getMyWealthInfo()
                .compose(mViewHandler.<MyWealthBean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MyWealthBean>() {
                    @Override
                    public void accept(MyWealthBean myWealthBean) throws Exception {
                        mViewHandler.setGems(myWealthBean.getGems());
                        mViewHandler.setCoins(myWealthBean.getCoins());
                        // Restores the cost display of a gift picked before this resume.
                        if (currentGiftBean != null) {
                            mViewHandler.setCost(currentGiftBean);
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration comes before loading so a gift tap can be received; onStop unregisters it.
        EventBus.getDefault().register(this);
        loadGiftList();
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
        // Runs on the main thread and stores the selection used by onReward and onResume.
        currentGiftBean = event.giftBean;
        mViewHandler.setCost(currentGiftBean);
        mViewHandler.setPayViewState(1);
    }

    private void loadGiftList() {
        // Only the page total, which sets the dot count, and the under-message are used from the
        // returned list.
        getGiftList("0").subscribe(new Consumer<GiftList>() {
            @Override
            public void accept(GiftList giftList) throws Exception {
                mViewHandler.setDotSize(giftList.pageTotal);
                if (!TextUtils.isEmpty(giftList.underMessage)) {
                    // All double-quote characters are removed before the message becomes the tips
                    // text.
                    mViewHandler.setTips(giftList.underMessage.replace("\"", ""));
                }
            }
        });
    }

    @Override
    public void onAddGems() {
        super.onAddGems();
        // Both add buttons open the same recharge activity with 1005; the last argument is 2 for
        // gems and 1 for coins.
        WealthRechargeActivity.open(new ContextProxy(mViewHandler.getFgActivity()), 1005, 2);
    }

    @Override
    public void onAddCoins() {
        super.onAddCoins();
        WealthRechargeActivity.open(new ContextProxy(mViewHandler.getFgActivity()), 1005, 1);
    }

    @Override
    public void onReward() {
        // Without a valid selection it logs at error level and returns.
        if (currentGiftBean == null || StringUtils.isUnsetID(currentGiftBean.id)) {
            LogUtils.e("onReward() 没有选择礼物 ");
            return;
        }
        LogUtils.d("onReward() giftId = "+ currentGiftBean.id);

        // Code 1 is checked against gems and code 2 against coins. Other codes skip the check and
        // go straight to onSetApi.
        if(currentGiftBean.currencyType.code==1){
            if(!Wallet.get().isEnoughToPayGemsWithGoldGems(currentGiftBean.price)){
                // The dialog shows the current gem balance, and its listener re-enters onReward,
                // so the balance is checked again before sending.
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
     // Reached only after the balance check passes or is skipped.
     onSetApi();
    }

    protected void onSetApi() {
        if (rewardRequest == null) {
            // Uses the drama gift endpoint, and the request's parameter is drama_id rather than
            // comic_id.
            rewardRequest = Request.build("?m=Api&c=ChumanDrama&a=give_drama_gift").setMethod(1).setRequestCallback(new RequestCallback(mViewHandler.getFgActivity()) {
                @Override
                protected void onSuccess(ApiResult result) {
                    // Dismisses the gift dialog before result.isSuccess() is examined.
                    mViewHandler.getDialog().dismiss();
                    if (result.isSuccess()) {
                        //正常打点。
                        AnalyticsUtil.trackEvent("ryy44","reward",(currentGiftBean.currencyType == CurrencyType.Gems?"钻石:":"金币:")+currentGiftBean.price);
                        // Unlike the comic controller, a second event id is tracked here with the
                        // same currency-prefixed price label.
                        AnalyticsUtil.trackEvent("sy111", "reward", ((currentGiftBean.currencyType == CurrencyType.Gems) ? "钻石:" : "金币:") + currentGiftBean.price);
                        RewardGiftBean rewardGiftBean = JSONHelper.fromJson(result.getData().toString(), RewardGiftBean.class);
                        // Only result 1 updates balances. The Wallet cache is written before the
                        // view, both from the returned asset.
                        if (rewardGiftBean != null && rewardGiftBean.getResult() == 1) {
                            rewardUmeng(currentGiftBean.currencyType.code);
                            Wallet.get().updateCoins(rewardGiftBean.getAsset().getCoins());
                            Wallet.get().updateGems(rewardGiftBean.getAsset().getGems());
                            mViewHandler.setCoins(rewardGiftBean.getAsset().getCoins());
                            mViewHandler.setGems(rewardGiftBean.getAsset().getGems());

                            RewardSuccessDialog dialog = new RewardSuccessDialog(mViewHandler.getFgActivity());
                            dialog.setMsg(String.format(
                                    mViewHandler.getFgActivity().getResources().getString(R.string.dialog_giving_gift_reward_success_msg),
                                    rewardGiftBean.getGiver_exp(),
                                    rewardGiftBean.getMedal_name()
                            ),rewardGiftBean.getExp_val(),rewardGiftBean.getExp_total());

                            // A giver experience of 0 hides the dialog's progress bar.
                            if(rewardGiftBean.getGiver_exp() == 0){
                                dialog.hideProgress();
                            }
                            dialog.show();
                        }
                    }
                }

                @Override
                protected boolean isGlobalHandleUnknownErrorCode() {
                    // False keeps unknown error codes out of the base callback's own handling and
                    // passes them to onFail.
                    return false;
                }

                @Override
                protected void onFail(Exception ex,String code) {
                    // Any failure hands the exception and the foreground activity to
                    // DiamondLackUtils.
                    DiamondLackUtils.onShowDialog(mViewHandler.getFgActivity(), ex);
                }
            });
        }
        // Parameters are added on every call from the current selection and the view handler's
        // ids.
        rewardRequest.addUrlParams("gift_id", currentGiftBean.id);
        rewardRequest.addUrlParams("receiver_id", mViewHandler.getUserId());
        rewardRequest.addUrlParams("drama_id", mViewHandler.getComicId());
        rewardRequest.sendRequest();
    }

    protected void rewardUmeng(int code) {
        // Posts H5Event(3), then tags the price with the gem suffix for code 1 or the coin suffix
        // for code 2, for example 5 with code 2 gives "5金币". Each label goes to two event ids.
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
