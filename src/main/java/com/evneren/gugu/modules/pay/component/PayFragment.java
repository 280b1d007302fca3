/*
 * Embeds the payment choices as a fragment implementing IPayView. Tapping a pay-way row only
 * reports the choice through IPayViewEventListener; a separate tvAction button requests payment
 * once setPayEnable(true) has enabled it. The amount lives in the fragment arguments under
 * "extra_money": setPayMoney writes it and onActivityCreated reads it back, so the total is shown
 * again when the view is rebuilt. show and dismiss replace into or remove from a container with
 * plain commits, and pay ways use 0, 1 and 2 for tvAliPay, tvQQPay and tvWechatPay.
 */
package com.evneren.gugu.modules.pay.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.modules.pay.interfaces.IPayView;
import com.evneren.gugu.modules.pay.interfaces.IPayViewEventListener;

public class PayFragment extends BaseFragment implements View.OnClickListener, IPayView {

    private TextView tvQQPay;
    private TextView tvWechatPay;
    private TextView tvAliPay;
    private TextView tvPayTotalCount;
    private TextView tvAction;

    private boolean isViewInit = false;

    private IPayViewEventListener payViewEventListener;

    public static PayFragment newInstance() {
        final PayFragment fragment = new PayFragment();
        final Bundle args = new Bundle();
        // An arguments Bundle must exist because setPayMoney and onActivityCreated call
        // getArguments() without a null check.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pay, container, false);
        tvQQPay = (TextView) root.findViewById(R.id.tv_pay_way_qq);
        tvWechatPay = (TextView) root.findViewById(R.id.tv_pay_way_wechat);
        tvAliPay = (TextView) root.findViewById(R.id.tv_pay_way_alipay);
        tvPayTotalCount = (TextView) root.findViewById(R.id.tv_pay_total_count);
        tvAction = (TextView) root.findViewById(R.id.tv_action);

        tvQQPay.setOnClickListener(this);
        tvWechatPay.setOnClickListener(this);
        tvAliPay.setOnClickListener(this);
        tvAction.setOnClickListener(this);

        // The pay button stays disabled until setPayEnable(true) is called.
        tvAction.setEnabled(false);

        // The flag is set before onViewInit, so the listener can already call setPayWay,
        // setPayMoney and the enable methods from that callback.
        isViewInit = true;
        if (payViewEventListener != null) {
            payViewEventListener.onViewInit();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        isViewInit = false;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the amount stored by setPayMoney, or 0 when none was set. This runs after
        // onCreateView, so tvPayTotalCount exists.
        double money = getArguments().getDouble("extra_money", 0l);
        setPayMoney(money);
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
        // Checks tvQQPay, then tvWechatPay, then tvAliPay, and returns -1 when no row is selected.
        return tvQQPay.isSelected() ? 1 :
                tvWechatPay.isSelected() ? 2 :
                        tvAliPay.isSelected() ? 0 : -1;
    }

    @Override
    public void setPayWay(int payWay) {
        // All are cleared first so only one row is selected; an unknown code leaves none selected,
        // and getCurrentUIPayWay then returns -1.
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

    @Override
    public boolean isViewInit() {
        return isViewInit;
    }

    @Override
    public void setPayViewEventListener(IPayViewEventListener listener) {
        this.payViewEventListener = listener;
    }

    @Override
    public void show(FragmentManager fragmentManager, int containerLayoutID, @Nullable String tag) {
        // replace first removes whatever fragment is in containerLayoutID. A plain commit throws
        // IllegalStateException if it is called after the host has saved its state.
        fragmentManager.beginTransaction().replace(containerLayoutID, this, tag).commit();
    }

    @Override
    public void dismiss(FragmentManager compatFragmentManager) {
        compatFragmentManager.beginTransaction().remove(this).commit();
    }

    @Override
    public void setPayMoney(double payMoney) {
        // The amount is written to the arguments before the text so onActivityCreated can restore
        // it after recreation. The text update requires onCreateView to have run, since
        // tvPayTotalCount is only assigned there.
        getArguments().putDouble("extra_money", payMoney);
        tvPayTotalCount.setText(getString(R.string.pay_total_count, payMoney));
    }

    @Override
    public void setPayEnable(boolean isEnable) {
        tvAction.setEnabled(isEnable);
    }

    @Override
    public void setPayWayEnable(int payWay, boolean isEnable) {
        // Enables or disables only the matching row; codes other than 0, 1 and 2 are ignored.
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
