/*
 * Drives the diamond-purchase screen of the money-convert activity. onCreate starts with a zero
 * price and a disabled pay button, and each onResume loads the charge scales into the list. A
 * tapped scale becomes the selected product; this enables paying, and the pay button hands the
 * product's store item and price to PayUtil.pay. A scale-load success also sets the activity
 * description and creates a wealth API. That API's success callback posts a sticky DiamondCount
 * and refreshes the header counts and red dot. The selected product is shared by the item click,
 * the pay listener and onActivityResult.
 */
package com.evneren.gugu.modules.user.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.pay.utils.PayUtil;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.modules.user.activity.MoneyConvertActivity;
import com.evneren.gugu.modules.user.api.GetChargeScalesApi;
import com.evneren.gugu.modules.user.api.GetMyWealthApi;
import com.evneren.gugu.modules.user.domain.DiamondChargeScale;
import com.evneren.gugu.modules.user.domain.MyWealthBean;
import com.evneren.gugu.modules.user.event.DiamondCount;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户钻石兑换
 */
public class DiamondConvertController
        extends MoneyConvertActivity.AbsMoneyConvertController
        implements GetChargeScalesApi.IGetChargeScales {

    /**
     * Created in onStart, which Android always calls before onResume, so the call in onResume
     * finds it set.
     */
    private GetChargeScalesApi mGetChargeScalesApi;
    /**
     * Built on the first charge-scale success and kept for later successes.
     */
    private GetMyWealthApi getMyWealthApi;

    public DiamondConvertController() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result is ignored. With 1006 and RESULT_OK the activity always
        // finishes with RESULT_OK; only the tracking call depends on the order check.
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            // The null check comes first because checkSameOrder reads the selected product's store
            // item, comparing it and the current user id against the returned intent.
            if (product != null
                    && PayUtil.checkSameOrder(data,
                    SettingsManagement.getUserId(),
                    product.getAndroid_item())) {
                UmengTrackUtils.getSuccessDiamond(String.valueOf(product.getMoney()));
            }
            mViewHandler.getActivity().setResult(Activity.RESULT_OK);
            mViewHandler.getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Before any scale is chosen the price shows 0 and paying is disabled; onItemViewClick is
        // what enables it.
        mViewHandler.setPayCountBarVisibility(true);
        mViewHandler.setMoney(0, 0);
        mViewHandler.setPayEnable(false);
        mViewHandler.setPayBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping pay with no selected product does nothing.
                if (product != null) {
                    PayUtil.pay(mViewHandler.getActivity(),
                            false,
                            ContextUtil.getApplication().getString(R.string.title_buy_diamond),
                            SettingsManagement.getUserId(),
                            product.getAndroid_item(),
                            product.getMoney());
                }
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // A new API instance is built on every start.
        mGetChargeScalesApi = new GetChargeScalesApi(mViewHandler.getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        mViewHandler.setTitleText(mViewHandler.getActivity().getResources().getString(R.string.activity_gold_or_diamond_title_diamond));
        // Scales are fetched again on every resume; the result arrives through this controller's
        // IGetChargeScales callbacks.
        mGetChargeScalesApi.getChargeScales(this);
    }

    @Override
    public void onItemViewClick(View view) {
        // A null tag or a tag of another type leaves the previous selection and button state
        // unchanged.
        if (view.getTag() != null && view.getTag() instanceof DiamondChargeScale.DiamondChargeScaleInfo) {
            product = (DiamondChargeScale.DiamondChargeScaleInfo) view.getTag();
            // The shown price follows the tapped scale, e.g. a scale with money 6 gives
            // setMoney(0, 6).
            mViewHandler.setMoney(0, product.getMoney());
            mViewHandler.setPayEnable(true);
        }
    }

    /**
     * Null until the first valid item click; read by the pay listener and onActivityResult.
     */
    private DiamondChargeScale.DiamondChargeScaleInfo product;

    @Override
    public void onClickDetailBtn() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A755);

        // The intent carries DiamondDetailActivityController via ControllerBuilder and targets
        // BackTitleBarContainerActivity.
        Intent internal = ControllerBuilder.attachControllerToIntent(new Intent(), DiamondDetailActivityController.class);
        internal.setClass(mViewHandler.getActivity(), BackTitleBarContainerActivity.class);

        mViewHandler.getActivity().startActivity(internal);
    }

    @Override
    public void onGetChargeScalesSuccess(DiamondChargeScale data) {
        ((MoneyConvertActivity.MoneyConvertViewHandler) mViewHandler).setDiamondData(data.getCharge_scale());
        mViewHandler.setActivityDesc(data.getActivity_desc());

        // Guarded so repeated resumes, each of which reloads the scales, reuse one wealth API and
        // callback.
        if (getMyWealthApi == null) {
            getMyWealthApi = new GetMyWealthApi(mViewHandler.getActivity(), new SingleTypeCallback<MyWealthBean>(mViewHandler.getActivity()) {
                @Override
                public void onSuccess(MyWealthBean data) {
                    if (data != null) {
                        // Posted sticky, so an EventBus subscriber that registers later still
                        // receives the latest gem count.
                        EventBus.getDefault().postSticky(new DiamondCount(data.getGems()));
                        // The red dot shows only when has_new is exactly 1.
                        mViewHandler.showRedDot(data.getHas_new() == 1);
                        mViewHandler.setHeaderViewHolder(mViewHandler.getType(), data.getCoins(), data.getGems());
                    }
                }

                @Override
                public void onFail(String msg) {

                }
            });
        }
    }

    @Override
    public void onGetChargeScalesFail(String msg) {

    }

}
