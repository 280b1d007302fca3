/*
 * Drives the gold-coin screen of the money-convert activity, where each tier is bought either with
 * gems through a server exchange or with money through PayUtil.pay. onResume loads the tier list
 * from get_coins_info. Its success fills the list and description, then calls setHeaderAndFootData
 * to load the user's coins and gems from get_my_coins. A tapped tier becomes mData, which
 * setPayBtn and the pay listener both read: an empty android_item means a gem exchange, otherwise
 * a store payment. The controller is registered with EventBus between onStart and onStop, and a
 * MoneyLackEvent in that window finishes the activity.
 */
package com.evneren.gugu.modules.user.controllers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.pay.utils.PayUtil;
import com.evneren.gugu.modules.user.activity.MoneyConvertActivity;
import com.evneren.gugu.modules.user.domain.CoinsChargeScale;
import com.evneren.gugu.modules.user.domain.CoinsConvertBean;
import com.evneren.gugu.modules.user.domain.MyWealthBean;
import com.evneren.gugu.modules.user.event.MoneyLackEvent;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户金币兑换
 */
public class GoldConvertController extends MoneyConvertActivity.AbsMoneyConvertController {

    /**
     * Both requests are built once with their callback and resent on every later call.
     */
    private Request coinsInfoRequest;
    private Request myCoinsRequest;

    public GoldConvertController() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so there is one registration per start/stop cycle;
        // registering the same subscriber twice makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 1006 with RESULT_OK is handled; unlike the diamond screen, this screen stays open
        // afterwards.
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            if (mData != null && PayUtil.checkSameOrder(data, SettingsManagement.getUserId(), mData.getAndroid_item())) {
                // The tracking label is the money amount prefixed with ￥, e.g. money 6 gives "￥6".
                UmengTrackUtils.getSuccessGold("￥" + String.valueOf(mData.getMoney()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mViewHandler.setTitleText(mViewHandler.getActivity().getResources().getString(R.string.view_user_gold_or_diamond_bottom_btn_convert_gold));
        mViewHandler.setPayCountBarVisibility(true);

        //用户拥有的钻石和金币
        setCoinsListData();
        // Before any tap mData is null, so the button is disabled with price 0. After returning
        // from elsewhere, the earlier tier's state is restored.
        setPayBtn();
        // The listener is replaced on every resume, so only the latest one is active.
        mViewHandler.setPayBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mData == null) {
                    return;
                }
                // An empty store item marks a gem-priced tier, which goes to the server exchange;
                // any other tier goes through the store payment.
                if (StringUtil.isEmpty(mData.getAndroid_item())) {
                    payDiamond();
                } else {
                    PayUtil.pay(mViewHandler.getActivity(),
                            false,
                            ContextUtil.getApplication().getString(R.string.title_buy_gold),
                            SettingsManagement.getUserId(),
                            mData.getAndroid_item(),
                            mData.getMoney());
                }
            }
        });
    }

    private void payDiamond() {
        // The loading dialog is used only when the host is a BaseActivity; both callbacks dismiss
        // it under the same check.
        if (mViewHandler.getActivity() instanceof BaseActivity) {
            ((BaseActivity) mViewHandler.getActivity()).showLoadingDialog();
        }
        Request
                .build("?m=Api&c=UserRes&a=exchange_coins")
                .addUrlParams("use_gems", "" + mData.getGems())
                .sendRequest(new RequestCallback(mViewHandler.getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (mViewHandler.getActivity() instanceof BaseActivity) {
                            ((BaseActivity) mViewHandler.getActivity()).dismissLoadingDialog();
                        }
                        // A non-success result only dismisses the dialog. On success the activity
                        // result is set to OK, the coin and gem counts are reloaded, and the label
                        // reads e.g. "60钻".
                        if (result.isSuccess()) {
                            CreateUtils.trace(this, "onClickGoldFootView(haha)", mViewHandler.getActivity().getString(R.string.activity_gold_or_diamond_title_gold_succeed));
                            // 支付成功
                            mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                            setHeaderAndFootData();
                            UmengTrackUtils.getSuccessGold(String.valueOf(mData.getGems()) + "钻");
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String info) {
                        if (mViewHandler.getActivity() instanceof BaseActivity) {
                            ((BaseActivity) mViewHandler.getActivity()).dismissLoadingDialog();
                        }
                        // Errors are passed to DiamondLackUtils together with the host activity.
                        DiamondLackUtils.onShowDialog(mViewHandler.getActivity(), e);
                    }

                    @Override
                    protected boolean isGlobalHandleUnknownErrorCode() {
                        return false;
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here means MoneyLackEvent no longer finishes the activity once it is
        // stopped.
        EventBus.getDefault().unregister(this);
    }

    //刷新钻石和金币数量
    public void setHeaderAndFootData() {
        // The same request object and callback are reused on every refresh; each call sends it
        // again.
        if (myCoinsRequest == null)
            myCoinsRequest = Request.build("?m=Api&c=UserRes&a=get_my_coins")
                    .setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            if (result.isSuccess()) {
                                // The data payload is parsed into MyWealthBean; if parsing yields
                                // null, the header is left as it was.
                                MyWealthBean data = JSONHelper.fromJson(result.getData().toString(), MyWealthBean.class);
                                if (data != null) {
                                    mViewHandler.showRedDot(data.getHas_new() == 1);
                                    mViewHandler.setHeaderViewHolder(mViewHandler.getType(), data.getCoins(), data.getGems());
                                }
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {

                        }
                    });
        myCoinsRequest.sendRequest();
    }

    private void setCoinsListData() {
        // Built once; every onResume sends it again, so the list and counts reload on each return
        // to the screen.
        if (coinsInfoRequest == null)
            coinsInfoRequest = Request.build("?m=Api&c=UserRes&a=get_coins_info")
                    .setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            if (result.isSuccess()) {
                                // Assumes a successful result carries a CoinsConvertBean.
                                CoinsConvertBean data = result.getSuccess(CoinsConvertBean.class);
                                ((MoneyConvertActivity.MoneyConvertViewHandler) mViewHandler).setGoldData(data.getExg_scale());
                                mViewHandler.setActivityDesc(data.getActivity_desc());
                                // Counts are loaded only after the tier list succeeds, so a failed
                                // list load also skips the header refresh.
                                setHeaderAndFootData();
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {

                        }
                    });
        coinsInfoRequest.sendRequest();
    }

    /**
     * The selected tier: null until an item is tapped.
     */
    private CoinsChargeScale mData;

    @Override
    public void onItemViewClick(View view) {
        CreateUtils.trace(this, "onItemViewClick");
        // The tag is cast without a type check; a null tag clears the selection, and setPayBtn
        // then disables paying.
        mData = (CoinsChargeScale) view.getTag();
        setPayBtn();
    }

    /**
     * Example: an empty store item with 60 gems gives setMoney(1, 60); a store item with money 6
     * gives setMoney(0, 6); no selection gives a disabled button and (0, 0).
     */
    private void setPayBtn() {
        if (mData != null) {
            mViewHandler.setPayEnable(true);
            if (StringUtil.isEmpty(mData.getAndroid_item())) {
                mViewHandler.setMoney(1, mData.getGems());
            } else {
                mViewHandler.setMoney(0, mData.getMoney());
            }
        } else {
            mViewHandler.setPayEnable(false);
            mViewHandler.setMoney(0, 0);
        }
    }

    @Override
    public void onClickDetailBtn() {
        CreateUtils.trace(this, "onClickDetailBtn(), 明细");
        //UMeng统计
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A763);
        //页面跳转详情页
        CoinsDetailActivityController.open(mViewHandler.getActivity());
    }

    /**
     * Delivered on the main thread, so finish runs on the UI thread whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDiamondLackDialogDismissCallBack(MoneyLackEvent event) {
        mViewHandler.getActivity().finish();
    }
}
