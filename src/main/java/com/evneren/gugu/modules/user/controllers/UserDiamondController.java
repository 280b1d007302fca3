/*
 * Shows the gold-diamond balance screen through the view handler supplied by the base controller.
 * It loads the balance from MyGemsApi in onCreate, and again when a child screen opened with
 * request code 1005 returns OK. While registered between onStart and onStop, it also takes
 * GoldDiamondCountEvent posts on the main thread. Both paths store the count in goldDiamondNum,
 * which the exchange button passes on, and both mark the activity result OK so the opener reloads
 * its totals.
 */
package com.evneren.gugu.modules.user.controllers;

import com.evneren.lib.app.ContextProxy;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.activity.DiamondConvertActivity;
import com.evneren.gugu.modules.user.activity.GoldDiamondExchangeDiamondActivity;
import com.evneren.gugu.modules.user.activity.MyIncomeWebHelpActivity;
import com.evneren.gugu.modules.user.activity.UserGoldOrDiamondActivity;
import com.evneren.gugu.modules.user.api.MyGemsApi;
import com.evneren.gugu.modules.user.domain.MyWealthBean;
import com.evneren.gugu.modules.user.event.GoldDiamondCountEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserDiamondController extends UserGoldOrDiamondActivity.AbsUserGoldOrDiamondController implements MyGemsApi.IMyGems {
    /**
     * Created lazily by whichever of onCreate or onActivityResult runs first, then reused by both.
     */
    private MyGemsApi myGemsApi;
    /**
     * Stays 0 until the first successful load or event arrives, so an early exchange tap passes 0.
     */
    private int goldDiamondNum;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            // The result is marked OK before the refresh, so the opener sees OK even if the reload
            // fails.
            mViewHandler.getActivity().setResult(Activity.RESULT_OK);
            if (myGemsApi == null) {
                myGemsApi = new MyGemsApi(mViewHandler.getActivity());
            }
            myGemsApi.getGems(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscription is sticky, so registering here delivers the last posted count at once,
        // even if it was posted before this screen started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewHandler.setTitleText(mViewHandler.getActivity().getResources().getString(R.string.activity_my_income_title));
        if (myGemsApi == null) {
            myGemsApi = new MyGemsApi(mViewHandler.getActivity());
        }
        myGemsApi.getGems(this);
    }

    @Override
    public void onGetGemsSuccess(MyWealthBean myWealthBean) {
        goldDiamondNum = myWealthBean.getGold_gems();
        mViewHandler.setMarqueeInfo(myWealthBean.getNotice());
        // Header and footer both take the gold-gem count, and the footer takes it twice.
        mViewHandler.setHeaderView(4, myWealthBean.getGold_gems());
        mViewHandler.setFooterView(4, myWealthBean.getGold_gems(), myWealthBean.getGold_gems());
        // Only a flag of exactly 1 shows the dot; any other value hides it.
        mViewHandler.showRedDot(myWealthBean.getHas_gold_new() == 1);
        mViewHandler.setTextHelp();
        mViewHandler.getActivity().setResult(Activity.RESULT_OK);
    }

    /**
     * A failure leaves the header, footer and goldDiamondNum as they were.
     */
    @Override
    public void onGetGemsFail(Exception e, String msg) {

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDiamondCountChange(GoldDiamondCountEvent diamondCount) {
        goldDiamondNum = diamondCount.diamondCount;
        mViewHandler.setHeaderView(4, diamondCount.diamondCount);
        mViewHandler.setFooterView(4, diamondCount.diamondCount, diamondCount.diamondCount);
        mViewHandler.getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    public void onClickDetailBtn() {
        CreateUtils.trace(this, "onClickDetailBtn()，明细");
        GoldDiamondDetailActivityController.open(mViewHandler.getActivity());
    }

    @Override
    public void onClickRechargeBtn() {
        CreateUtils.trace(this, "onClickRechargeBtn(兑换钻石)");
        // Request code 1005 makes onActivityResult refetch the balance when this screen returns
        // OK.
        GoldDiamondExchangeDiamondActivity.open(new ContextProxy(mViewHandler.getActivity()), goldDiamondNum, 1005);
    }

    @Override
    public void onClickCarryBtn() {
        CreateUtils.trace(this, "onClickCarryBtn(提现)");
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A757);
        DiamondConvertActivity.open(mViewHandler.getActivity(), 1005);
    }

    @Override
    public void onClickWebHelp() {
        MyIncomeWebHelpActivity.open(mViewHandler.getActivity(), Config.getQiniuServerUrl() + "app/help/Help.html", "");
    }

    @Override
    public boolean isShowMoneyValue() {
        return false;
    }
}
