/*
 * Builds the payment screen inside a given BaseActivity and reports taps to one
 * IPayViewEventListener as pay-way codes (0, 1, 2, or 3 for the proxy option). The listener, in
 * practice the controller, drives the screen back through setPayWay, setPayEnable, setPayMoney and
 * setPayWayEnable. The chosen pay way lives only in the selected flags of the three option rows,
 * and getCurrentUIPayWay reads it back from them. isViewInit turns true at the end of init, and
 * callers check it before touching the views.
 */
package com.evneren.gugu.modules.pay.component;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.pay.interfaces.IPayView;
import com.evneren.gugu.modules.pay.interfaces.IPayViewEventListener;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.ResourcesUtils;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 默认的支付界面
 * 支付方式: 0 支付宝, 1 QQ, 2 微信, 3 代付
 */
public class PayViewProxy implements IPayView {

    private BackTitleBar titleBarView;
    private TextView tvQQPay;
    private TextView tvWechatPay;
    private TextView tvAliPay;
    private TextView tvPay;
    private FrameLayout flPayProxy;
    private TextView tvPayProxy;
    private TextView tvMsg;
    private BaseActivity mActivity;
    /**
     * Stays false until init has found every view and wired all click streams.
     */
    private boolean isViewInit = false;
    /**
     * May be null; each click handler checks it before calling, so taps before a listener is
     * attached are dropped.
     */
    private IPayViewEventListener payViewEventListener;

    public PayViewProxy(BaseActivity act, String title, String msg) {
        // Runs init at once, so building the proxy replaces the activity's content view.
        init(act, title, msg);
    }

    protected void init(BaseActivity act, String title, String msg) {

        mActivity = act;
        StatusBarUtil.appOverlayStatusBar(mActivity, true, false);
        // Must run before the findViewById calls below, which look up views in this layout.
        mActivity.setContentView(R.layout.activity_pay);
        titleBarView = (BackTitleBar) mActivity.findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's back button goes through the activity's normal back handling.
                mActivity.onBackPressed();
            }
        });


        tvQQPay = (TextView) mActivity.findViewById(R.id.tv_pay_way_qq);
        tvWechatPay = (TextView) mActivity.findViewById(R.id.tv_pay_way_wechat);
        tvAliPay = (TextView) mActivity.findViewById(R.id.tv_pay_way_alipay);
        tvPay = (TextView) mActivity.findViewById(R.id.tv_pay);
        flPayProxy = (FrameLayout) mActivity.findViewById(R.id.fl_pay_proxy);
        tvPayProxy = (TextView) mActivity.findViewById(R.id.tv_pay_proxy);
        tvMsg = (TextView) mActivity.findViewById(R.id.tv_msg);

        titleBarView.setTitle(title);
        // A null or empty msg hides the message row; any other text is parsed as HTML before it is
        // shown.
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(Html.fromHtml(msg));
            tvMsg.setVisibility(View.VISIBLE);
        } else {
            tvMsg.setVisibility(View.GONE);
        }

        // throttleFirst passes the first tap in each one-second window and drops the rest. The
        // stream is composed with the activity's bindToLifecycle transformer.
        RxView.clicks(tvQQPay).throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.mActivity.bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (payViewEventListener != null) {
                            // The tvQQPay row reports code 1.
                            payViewEventListener.onSelectPayWay(1);
                        }
                    }
                });
        RxView.clicks(tvWechatPay).throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.mActivity.bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (payViewEventListener != null) {
                            // The tvWechatPay row reports code 2.
                            payViewEventListener.onSelectPayWay(2);
                        }
                    }
                });
        RxView.clicks(tvAliPay).throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.mActivity.bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (payViewEventListener != null) {
                            // The tvAliPay row reports code 0.
                            payViewEventListener.onSelectPayWay(0);
                        }
                    }
                });
        RxView.clicks(tvPay).throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.mActivity.bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (payViewEventListener != null) {
                            // Carries no code; the listener pays with whichever pay way it
                            // currently holds.
                            payViewEventListener.onClickPay();
                        }
                    }
                });

        // The pay button starts disabled and is enabled only through setPayEnable.
        tvPay.setEnabled(false);
        RxView.clicks(flPayProxy).throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.mActivity.bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (payViewEventListener != null) {
                            // The proxy frame sends code 3 through onPayProxy rather than
                            // onSelectPayWay; the controller then selects that way and pays in one
                            // step.
                            payViewEventListener.onPayProxy(3);
                        }
                    }
                });

        // Set before onViewInit so the listener's isViewInit check passes. A listener attached
        // after construction gets no onViewInit from here.
        isViewInit = true;
        if (payViewEventListener != null) {
            payViewEventListener.onViewInit();
        }
    }

    @Override
    public int getCurrentUIPayWay() {
        // Checks the rows in the order 1, 2, 0 and returns -1 when none is selected. setPayWay
        // keeps at most one selected.
        if (tvQQPay.isSelected()) {
            return 1;
        } else if (tvWechatPay.isSelected()) {
            return  2;
        } else if (tvAliPay.isSelected()) {
            return 0;
        }
        return -1;
    }

    @Override
    public void setPayWay(int payWay) {
        // Clears all three rows first. Any code other than 0, 1 or 2, such as 3 or -1, therefore
        // leaves none selected.
        tvAliPay.setSelected(false);
        tvQQPay.setSelected(false);
        tvWechatPay.setSelected(false);
        switch (payWay) {
            case 1:
                tvQQPay.setSelected(true);
                break;
            case 2:
                tvWechatPay.setSelected(true);
                break;
            case 0:
                tvAliPay.setSelected(true);
                break;
        }
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public boolean isViewInit() {
        return isViewInit;
    }

    @Override
    public void setPayMoney(double money) {
        // Formats the amount into the pay_right_now_with_money string resource.
        tvPay.setText(ResourcesUtils.getString(R.string.pay_right_now_with_money, money));

    }

    @Override
    public void setPayEnable(boolean enable) {
        tvPay.setEnabled(enable);
    }

    @Override
    public void setPayWayEnable(int payWay, boolean enable) {
        // Codes 0 to 2 change a row's enabled state. Code 3 shows or hides the proxy frame
        // instead, and any other code is ignored.
        switch (payWay) {
            case 1:
                tvQQPay.setEnabled(enable);
                break;
            case 2:
                tvWechatPay.setEnabled(enable);
                break;
            case 0:
                tvAliPay.setEnabled(enable);
                break;
            case 3:
                flPayProxy.setVisibility(enable ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void setPayViewEventListener(IPayViewEventListener payViewEventListener) {
        this.payViewEventListener = payViewEventListener;
    }


}
