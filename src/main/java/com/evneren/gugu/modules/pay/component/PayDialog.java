/*
 * Shows the payment choices as a dialog implementing IPayView, where tapping a pay-way row both
 * selects that way and requests payment through IPayViewEventListener in one step. Ways are coded
 * 0 for tvAlipay, 1 for tvQQPay and 2 for tvWechatPay, matching setPayWay and getCurrentUIPayWay.
 * Showing and hiding go through show(fm, id, tag) and dismiss(fm), which track isShowing and
 * isAfterSave. A dismiss requested after onSaveInstanceState is held back and carried out in the
 * next onResume.
 */
package com.evneren.gugu.modules.pay.component;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.pay.interfaces.IPayView;
import com.evneren.gugu.modules.pay.interfaces.IPayViewEventListener;

public class PayDialog extends BaseDialogFragment implements View.OnClickListener, IPayView {
    private TextView tvQQPay;
    private TextView tvWechatPay;
    private TextView tvAlipay;

    private boolean isViewInit = false;
    private boolean isShowing = false;      // 是否显示中
    private boolean isAfterSave = false;    // 是否调用过 onSaveInstanceState()

    private IPayViewEventListener payViewEventListener;

    public static PayDialog newDialog() {
        PayDialog payDialog = new PayDialog();
        Bundle args = new Bundle();
        payDialog.setArguments(args);
        return payDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getDialog().getWindow() != null) {
            WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
            // The dialog spans the screen width minus 30dp, e.g. a 1080px screen where dpToPx(30)
            // returns 90 gives 990px.
            attributes.width = ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(30);
            getDialog().getWindow().setAttributes(attributes);
        }

        View root = inflater.inflate(R.layout.dialog_pay, container, false);
        tvQQPay = (TextView) root.findViewById(R.id.tv_pay_way_qq);
        tvWechatPay = (TextView) root.findViewById(R.id.tv_pay_way_wechat);
        tvAlipay = (TextView) root.findViewById(R.id.tv_pay_way_alipay);

        tvQQPay.setOnClickListener(this);
        tvWechatPay.setOnClickListener(this);
        tvAlipay.setOnClickListener(this);

        // The flag is set before notifying, so a listener can already call setPayWay from inside
        // onViewInit.
        isViewInit = true;
        if (payViewEventListener != null) {
            payViewEventListener.onViewInit();
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once resumed, saved state no longer blocks commits. If dismiss(fm) ran while state was
        // saved, isShowing is false here and the held-back dismiss happens now.
        isAfterSave = false;
        // 不在显示状态时关闭对话框
        if (!isShowing) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        isViewInit = false;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each row selects its way and pays at once, with no separate confirm step; nothing
            // happens if no listener is set.
            case R.id.tv_pay_way_qq:// QQ支付
                if (payViewEventListener != null) {
                    payViewEventListener.onSelectPayWay(1);
                    payViewEventListener.onClickPay();
                }
                break;
            case R.id.tv_pay_way_wechat:// 微信支付
                if (payViewEventListener != null) {
                    payViewEventListener.onSelectPayWay(2);
                    payViewEventListener.onClickPay();
                }
                break;
            case R.id.tv_pay_way_alipay:// 支付宝支付
                if (payViewEventListener != null) {
                    payViewEventListener.onSelectPayWay(0);
                    payViewEventListener.onClickPay();
                }
                break;
        }
    }

    @Override
    public void setPayMoney(double payMoney) {

    }

    @Override
    public void setPayWay(int payWay) {
        // All three are cleared first so at most one row is selected; a code other than 0, 1 or 2
        // leaves none selected.
        tvQQPay.setSelected(false);
        tvWechatPay.setSelected(false);
        tvAlipay.setSelected(false);
        switch (payWay) {
            case 0:
                tvAlipay.setSelected(true);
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
    public int getCurrentUIPayWay() {
        // Checks tvQQPay, then tvWechatPay, then tvAlipay, and returns -1 when none is selected,
        // e.g. after setPayWay(5). It reads the views, so onCreateView must have run.
        return tvQQPay.isSelected() ? 1 :
                tvWechatPay.isSelected() ? 2 :
                        tvAlipay.isSelected() ? 0 : -1;
    }

    @Override
    public void setPayEnable(boolean isEnable) {

    }

    @Override
    public void setPayWayEnable(int payWay, boolean isEnable) {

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
        // containerLayoutID is ignored, and a null tag falls back to "payDialog". isShowing is set
        // before showing so that onResume does not dismiss the new dialog.
        String checkTag = tag == null ? "payDialog" : tag;
        isShowing = true;
        show(fragmentManager, checkTag);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isAfterSave = true;
    }

    @Override
    public void dismiss(FragmentManager compatFragmentManager) {
        isShowing = false;
        // After onSaveInstanceState, a dismiss would commit a fragment transaction on saved state,
        // which FragmentManager rejects with IllegalStateException, so it waits for onResume.
        if (!isAfterSave) {
            dismiss();
        }
    }
}
