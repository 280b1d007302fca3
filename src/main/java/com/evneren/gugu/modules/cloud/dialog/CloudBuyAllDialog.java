/*
 * Shows the buy-everything offer as a dialog fragment and starts payment for it. The caller
 * creates it with newInstance, then setBuyAllInfo stores the offer in both a field and the
 * fragment arguments. onActivityCreated reads the offer back from the arguments and fills the
 * per-category counts and the cost. Tapping the buy button hands the offer's name and price to
 * PayUtil. The outcome returns as a sticky PayResult event, received only while the fragment is
 * started. Success records the purchase time, posts CloudShopEvent type 3 and closes the dialog.
 */
package com.evneren.gugu.modules.cloud.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TypeFaceUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.shop.BuyAllPackageInfo;
import com.evneren.gugu.modules.cloud.event.CloudShopEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.pay.event.PayResult;
import com.evneren.gugu.modules.pay.utils.PayUtil;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudBuyAllDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvBg;
    private TextView tvCharacter;
    private TextView tvDialog;
    private TextView tvProps;
    private TextView tvFg;
    private TextView tvBuyAll;
    private TextView tvCost;
    private BuyAllPackageInfo buyAllPackageInfo;

    /**
     * Always sets an empty Bundle, so getArguments() is non-null when setBuyAllInfo later writes
     * into it.
     */
    public static CloudBuyAllDialog newInstance() {
        Bundle args = new Bundle();
        CloudBuyAllDialog fragment = new CloudBuyAllDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is removed here, before the inflated view is returned and attached to
        // the dialog window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = inflater.inflate(R.layout.dialog_cloud_buy_all, container, false);

        tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        tvBg = (TextView) contentView.findViewById(R.id.tv_bg);
        tvCharacter = (TextView) contentView.findViewById(R.id.tv_character);
        tvDialog = (TextView) contentView.findViewById(R.id.tv_dialog);
        tvProps = (TextView) contentView.findViewById(R.id.tv_props);
        tvFg = (TextView) contentView.findViewById(R.id.tv_fg);
        tvBuyAll = (TextView) contentView.findViewById(R.id.tv_buy_all);
        tvCost = (TextView) contentView.findViewById(R.id.tv_cost);

        // The title string resource is parsed as HTML, so markup inside it is rendered as styled
        // text.
        tvTitle.setText(Html.fromHtml(GuGuContextUtil.getApplication().getString(R.string.title_buy_all_cloud_shop)));

        tvBg.setTypeface(TypeFaceUtil.getFangYuan());
        tvCharacter.setTypeface(TypeFaceUtil.getFangYuan());
        tvDialog.setTypeface(TypeFaceUtil.getFangYuan());
        tvProps.setTypeface(TypeFaceUtil.getFangYuan());
        tvFg.setTypeface(TypeFaceUtil.getFangYuan());

        tvBuyAll.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // Reads the offer from the arguments rather than trusting the field. setBuyAllInfo must
        // have run before this point, because initData dereferences the result directly.
        buyAllPackageInfo = (BuyAllPackageInfo) args.getSerializable("extra_data");
        initData(buyAllPackageInfo);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so PayResult is only delivered while the
        // dialog is visible. Because the subscription is sticky, a result posted while stopped
        // arrives on the next onStart.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPayResult(PayResult payResult) {
        if (payResult != null) {
            // Removing the sticky event stops it from being delivered again the next time this or
            // another subscriber registers.
            EventBus.getDefault().removeStickyEvent(payResult);
            // Only result 0 counts as success. Every other value is just traced, and the dialog
            // stays open so the user can retry.
            if (payResult.result == 0) {
                Settings.setLastBuyAllCloudShopTime(System.currentTimeMillis());
                EventBus.getDefault().post(new CloudShopEvent<>(3));
                // Uses the state-loss-tolerant dismiss, because this may run right after returning
                // from the payment flow.
                dismissAllowingStateLoss();
            } else {
                CreateUtils.trace(this, "buy all cloud shop fail.");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (buyAllPackageInfo != null) {
            // Does nothing until an offer is set. The first flag and the two resource strings are
            // passed to PayUtil as they stand.
            PayUtil.pay(new ContextProxy(this), true, ResourcesUtils.getString(R.string.title_buy_all_shop), ResourcesUtils.getString(R.string.cloud_buy_all_shop), SettingsManagement.getUserId(), buyAllPackageInfo.name, buyAllPackageInfo.price);
        }
    }

    public void setBuyAllInfo(BuyAllPackageInfo buyAllPackageInfo) {
        this.buyAllPackageInfo = buyAllPackageInfo;
        // Writing into the arguments keeps the offer with the fragment, so onActivityCreated can
        // read it back.
        getArguments().putSerializable("extra_data", buyAllPackageInfo);
    }

    private void initData(BuyAllPackageInfo data) {
        setCount(tvBg, data.backgroundCount);
        setCount(tvCharacter, data.charactersCount);
        setCount(tvDialog, data.dialoguesCount);
        setCount(tvProps, data.itemsCount);
        setCount(tvFg, data.foregroundCount);
        if (tvCost != null) {
            // The price fills the format string's placeholder, and the result is parsed as HTML.
            tvCost.setText(Html.fromHtml(GuGuContextUtil.getApplication().getString(R.string.format_need_cost, data.price)));
        }
    }

    /**
     * Counts above 999 show a fixed resource string instead of the digits. For example, 1200 shows
     * that string, while 999 shows "999" and 0 shows "0".
     */
    private void setCount(TextView tv, int count) {
        if (tv != null) {
            if (count > 999) {
                tv.setText(GuGuContextUtil.getApplication().getString(R.string.shop_most_count));
            } else {
                tv.setText(String.valueOf(count));
            }
        }
    }
}
