/*
 * Provides the same payment panel as PayFragment without a fragment: it inflates the layout in its
 * constructor, and the caller places getView() in its own hierarchy. Row taps report 0, 1 or 2 for
 * tvAliPay, tvQQPay and tvWechatPay through IPayViewEventListener, and tvAction requests payment
 * once setPayEnable(true) has enabled it. show and dismiss just switch the root view between
 * VISIBLE and GONE, ignoring the FragmentManager, container id and tag.
 */
package com.evneren.gugu.modules.pay.component;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.pay.interfaces.IPayView;
import com.evneren.gugu.modules.pay.interfaces.IPayViewEventListener;

public class PayView implements IPayView, View.OnClickListener {

    private View rootView;

    private TextView tvQQPay;
    private TextView tvWechatPay;
    private TextView tvAliPay;
    private TextView tvPayTotalCount;
    private TextView tvAction;

    private boolean isViewInit = false;

    private IPayViewEventListener payViewEventListener;

    public PayView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // Inflation happens here, so every view field is set and isViewInit() is true when the
        // constructor returns. During the constructor the listener field is still null, so
        // onViewInit is not delivered from here; callers check isViewInit() instead.
        init(inflater.inflate(R.layout.fragment_pay, container, attachToRoot));
    }

    /**
     * Expects the view to contain tv_pay_way_qq, tv_pay_way_wechat, tv_pay_way_alipay,
     * tv_pay_total_count and tv_action, because every lookup is used without a null check.
     */
    protected void init(View view) {
        rootView = view;
        tvQQPay = (TextView) rootView.findViewById(R.id.tv_pay_way_qq);
        tvWechatPay = (TextView) rootView.findViewById(R.id.tv_pay_way_wechat);
        tvAliPay = (TextView) rootView.findViewById(R.id.tv_pay_way_alipay);
        tvPayTotalCount = (TextView) rootView.findViewById(R.id.tv_pay_total_count);
        tvAction = (TextView) rootView.findViewById(R.id.tv_action);

        tvQQPay.setOnClickListener(this);
        tvWechatPay.setOnClickListener(this);
        tvAliPay.setOnClickListener(this);
        tvAction.setOnClickListener(this);

        tvAction.setEnabled(false);

        isViewInit = true;
        if (payViewEventListener != null) {
            payViewEventListener.onViewInit();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action:// 确定支付
                if (payViewEventListener != null) {
                    payViewEventListener.onClickPay();
                }
                break;
            case R.id.tv_pay_way_qq:// 选择QQ支付
                if (payViewEventListener != null) {
                    payViewEventListener.onSelectPayWay(1);
                }
                break;
            case R.id.tv_pay_way_wechat:// 选择微信支付
                if (payViewEventListener != null) {
                    payViewEventListener.onSelectPayWay(2);
                }
                break;
            case R.id.tv_pay_way_alipay:// 选择支付宝支付
                if (payViewEventListener != null) {
                    payViewEventListener.onSelectPayWay(0);
                }
                break;
        }
    }

    @Override
    public int getCurrentUIPayWay() {
        // Checks tvQQPay, then tvWechatPay, then tvAliPay, and returns -1 when none is selected.
        return tvQQPay.isSelected() ? 1 :
                tvWechatPay.isSelected() ? 2 :
                        tvAliPay.isSelected() ? 0 : -1;
    }

    @Override
    public void setPayWay(int payWay) {
        // Clearing first keeps at most one row selected; unknown codes leave none selected.
        tvAliPay.setSelected(false);
        tvQQPay.setSelected(false);
        tvWechatPay.setSelected(false);
        switch (payWay) {
            case 0:
                tvAliPay.setSelected(true);
                break;
            case 1:
                tvQQPay.setSelected(true);
                break;
            case 2:
                tvWechatPay.setSelected(true);
                break;
        }
    }

    public View getView() {
        return rootView;
    }

    @Override
    public Activity getActivity() {
        // Casts the inflater's context, so the LayoutInflater given to the constructor must come
        // from an Activity; any other context makes this throw ClassCastException.
        return (Activity) rootView.getContext();
    }

    @Override
    public boolean isViewInit() {
        return isViewInit;
    }

    @Override
    public void setPayViewEventListener(IPayViewEventListener listener) {
        this.payViewEventListener = listener;
    }

    @Override
    public void show(FragmentManager fragmentManager, int containerLayoutID, String tag) {
        // Only the visibility changes, so the caller must already have attached the view for
        // anything to appear.
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss(FragmentManager compatFragmentManager) {
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void setPayMoney(double payMoney) {
        // Formats pay_total_count with the amount as its argument. The amount is kept nowhere but
        // the TextView text.
        tvPayTotalCount.setText(rootView.getContext().getString(R.string.pay_total_count, payMoney));
    }

    @Override
    public void setPayEnable(boolean isEnable) {
        tvAction.setEnabled(isEnable);
    }

    @Override
    public void setPayWayEnable(int payWay, boolean isEnable) {
        // Unknown codes are ignored.
        switch (payWay) {
            case 0:
                tvAliPay.setEnabled(isEnable);
                break;
            case 1:
                tvQQPay.setEnabled(isEnable);
                break;
            case 2:
                tvWechatPay.setEnabled(isEnable);
                break;
        }
    }
}
