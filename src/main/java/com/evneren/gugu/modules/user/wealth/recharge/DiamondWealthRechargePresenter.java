/*
 * Drives the diamond variant of the wealth recharge screen for the shared recharge view. On ready
 * it sets the screen texts, registers the item used for diamond packages and loads the page.
 * Loading fills one header object with the gem balance and lottery info, adds the packages to the
 * grid and sets the footer text. Tapping a package makes it the single selected one and enables
 * paying. A successful payment result sets the activity result, reloads the balance and checks the
 * lottery count.
 */
package com.evneren.gugu.modules.user.wealth.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.wealth.DiamondChargeScale;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.pay.utils.PayUtil;
import com.evneren.gugu.modules.user.controllers.DiamondDetailActivityController;
import com.evneren.gugu.modules.user.wealth.recharge.data.RechargeHeaderData;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class DiamondWealthRechargePresenter extends AbsWealthRechargePresenter {

    /**
     * Created once and shared by refresh and refreshHeader, so each of them can put the same
     * object back as the only header.
     */
    private final RechargeHeaderData rechargeHeaderData = new RechargeHeaderData();
    /**
     * Reused for every total label; getPayTotalCountStr clears it first so text from an earlier
     * call does not carry over.
     */
    private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();
    /**
     * The package the user picked, or null when none is picked; paying does nothing while it is
     * null.
     */
    private DiamondChargeScale selectedChargeScale;

    public DiamondWealthRechargePresenter(@NonNull IWealthView wealthView) {
        super(wealthView);
        // Icon and title are fixed here, so later loads only change the balance and lottery info.
        rechargeHeaderData.setIconDrawableRes(R.drawable.pic_zs_big);
        rechargeHeaderData.setRechargeTitle(ResourcesUtils.getString(R.string.recyclerview_gold_or_diamond_item_title_diamond));
    }

    @Override
    public void onReady(@Nullable Bundle savedInstanceState) {
        super.onReady(savedInstanceState);
        getView().setTitleBarText(ResourcesUtils.getString(R.string.activity_gold_or_diamond_title_diamond));
        getView().setPayTotalCountText(getPayTotalCountStr(0));
        getView().setPayButtonText(ResourcesUtils.getString(R.string.confirm_to_recharge));
        getView().setPayEnable(false);
        // Keeps at most one package selected: the previous one is cleared unless it is the one
        // tapped again. Picking a package with money 6 shows a total of 6 and enables paying; a
        // null item resets the total to 0 and disables paying.
        getView().registerAdapterItem(new RechargeDiamondAdapterItem().itemClick((data, itemPosition) -> {
            if (selectedChargeScale != null && selectedChargeScale != data) {
                selectedChargeScale.setSelect(false);
            }
            selectedChargeScale = data;
            if (selectedChargeScale != null) {
                selectedChargeScale.setSelect(true);
                getView().setPayTotalCountText(getPayTotalCountStr(selectedChargeScale.getMoney()));
                getView().setPayEnable(true);
            } else {
                getView().setPayTotalCountText(getPayTotalCountStr(0));
                getView().setPayEnable(false);
            }
            // Redraws every cell so the old and new packages update their highlighted outline.
            getView().getAdapter().notifyDataSetChanged();
        }));
        refresh();
    }

    /**
     * Builds the label as the spend-total text, the currency icon, a space and the amount, for
     * example the total text, the icon and "30" for 30.
     */
    private CharSequence getPayTotalCountStr(int money) {
        return htmlStringBuilder
                .clear()
                .appendStrRes(R.string.spend_total_count)
                .appendDrawable(R.drawable.icon_renminbi_30)
                .appendSpace()
                .appendInt(money)
                .build();
    }

    @Override
    public void onClickTitleBarAction() {
        // Clears the red dot before opening the detail screen, since the dot marks new entries
        // that the user is about to see.
        getView().setTitleBarActionRedPointVisible(false);
        AnalyticsUtil.trackEvent("w25");
        DiamondDetailActivityController.open(getView().getActivity());
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1006 with RESULT_OK is handled; other results are ignored.
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            // The tracking event is sent only when a package is still selected and PayUtil
            // confirms that the returned data matches this user and this package's item.
            if (selectedChargeScale != null && PayUtil.checkSameOrder(data, SettingsManagement.getUserId(), selectedChargeScale.getAndroidItem())) {
                AnalyticsUtil.trackEvent("w24", "money", String.valueOf(selectedChargeScale.getMoney()));
            }
            // Set even when the order check fails, so the screen that opened this one gets
            // RESULT_OK.
            getView().getActivity().setResult(Activity.RESULT_OK);
            refreshHeader();
            checkLotteryNumber();
        }
    }

    @Override
    public void onClickPayBtn() {
        // Taps made before any package is selected are ignored.
        if (selectedChargeScale != null) {
            PayUtil.pay(new ContextProxy(getView().getActivity()),
                    false,
                    ResourcesUtils.getString(R.string.title_buy_diamond),
                    null,
                    SettingsManagement.getUserId(),
                    selectedChargeScale.getAndroidItem(),
                    selectedChargeScale.getMoney());
        }
    }

    @Override
    public void refresh() {
        // Runs separately from the page request, so the balance can show before or after the
        // packages arrive.
        refreshHeader();
        RepositoryProvider.providerWealth()
                .getDiamondChargePageInfo()
                .compose(getView().bindLoadingAndLife(null, true))
                .subscribe(diamondChargePageInfo -> {
                    getView().setActivityDesc(diamondChargePageInfo.getActivityDesc());
                    rechargeHeaderData.setWealthLotteryInfo(diamondChargePageInfo.getSource());
                    getView().getAdapter().getHeaders().clear();
                    getView().getAdapter().getHeaders().add(rechargeHeaderData);
                    // Packages are added to the grid contents. The header and footer lists are
                    // cleared before they are filled, so each holds a single entry.
                    getView().getAdapter().getContents().addAll(diamondChargePageInfo.getChargeScale());
                    getView().getAdapter().getFooters().clear();
                    getView().getAdapter().getFooters().add(diamondChargePageInfo.getDesc());
                    getView().getAdapter().notifyDataSetChanged();
                }, throwable -> {
                    // Failures are logged and shown as a toast. The adapter is left as it was.
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }

    private void refreshHeader() {
        RepositoryProvider.providerWealth()
                .getMyWealthInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(coinsDiamondBean -> {
                    // A hasNew value of exactly 1 shows the red dot on the title bar action; any
                    // other value hides it.
                    getView().setTitleBarActionRedPointVisible(coinsDiamondBean.getHasNew() == 1);
                    rechargeHeaderData.setWealthCount(coinsDiamondBean.getGems());
                    getView().getAdapter().getHeaders().clear();
                    getView().getAdapter().getHeaders().add(rechargeHeaderData);
                    getView().getAdapter().notifyDataSetChanged();
                });
    }

    /**
     * Grid cell for one diamond package, showing its image, gem count and price.
     */
    public static class RechargeDiamondAdapterItem extends AdapterItem<DiamondChargeScale> {
        @Override
        protected int getLayoutResId(@NonNull DiamondChargeScale diamondChargeScale) {
            return R.layout.item_wealth_recharge;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper holder, @NonNull DiamondChargeScale diamondChargeScale, int position) {
            holder.setImageURI(
                    R.id.sdv_image,
                    QiniuUtil.fixQiniuServerUrl(diamondChargeScale.getUrl(), 91, 91));
            holder.setText(R.id.tv_charge_count,
                    ResourcesUtils.getString(R.string.format_count, diamondChargeScale.getGems()));
            TextView tv = (TextView) holder.getView(R.id.tv_charge_cost);
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_renminbi_30, 0, 0, 0);
            tv.setText(String.valueOf(diamondChargeScale.getMoney()));
            View vStroke = holder.getView(R.id.v_stroke);
            // The outline view's selected state follows the package's select flag. The item click
            // handler keeps that flag in step.
            vStroke.setSelected(diamondChargeScale.isSelect());
        }
    }
}
