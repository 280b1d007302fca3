/*
 * Binds the payment layout as the activity's whole content and relays user actions to an
 * IPayViewEventListener. init wires up the title bar back button, the three pay-way buttons and
 * the pay button, then marks the view ready. Clicks are mapped to pay-way codes 0, 1 and 2 and
 * forwarded to the listener. The listener answers by calling setPayWay, setPayEnable, setPayMoney
 * and setPayWayEnable back on this view. Selection state lives only in the selected flag of the
 * three TextViews, which getCurrentUIPayWay reads back.
 */
package com.evneren.gugu.modules.pay.component;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.modules.pay.interfaces.IPayView;
import com.evneren.gugu.modules.pay.interfaces.IPayViewEventListener;

/**
 * 支付视图，直接作为Activity的内容视图
 * 支付方式：0 支付宝，1 QQ，2 微信
 */
public class PayView2 implements IPayView ,View.OnClickListener{
    private IPayViewEventListener payViewEventListener;
    private BaseActivity mActivity;
    private BackTitleBarView titleBarView;
    private boolean isViewInit =false;

    private TextView tvQQPay;
    private TextView tvWechatPay;
    private TextView tvAliPay;
    private TextView tvAction;
    private TextView tvMsg;

    public PayView2(BaseActivity activity, String title, String message){
        init(activity,title,message);
    }

    /**
     * Must run before any other method, since every field read later is looked up here;
     * setContentView replaces whatever the activity showed before. The message is rendered as HTML
     * and hidden when it is null or empty.
     */
    protected void init(BaseActivity activity,String title, String message){
        mActivity=activity;
        mActivity.setContentView(R.layout.activity_pay);
        titleBarView=((BackTitleBarView)mActivity.findViewById(R.id.title_bar));
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        tvQQPay=(TextView)mActivity.findViewById(R.id.tv_pay_way_qq);
        tvWechatPay=(TextView)mActivity.findViewById(R.id.tv_pay_way_wechat);
        tvAliPay=(TextView)mActivity.findViewById(R.id.tv_pay_way_alipay);
        tvAction=(TextView)mActivity.findViewById(R.id.tv_pay);
        tvMsg=(TextView)mActivity.findViewById(R.id.tv_msg);

        titleBarView.setTitle(title);
        if(!TextUtils.isEmpty(message)){
            tvMsg.setText(Html.fromHtml(message));
            tvMsg.setVisibility(View.VISIBLE);
        }
        else{
            tvMsg.setVisibility(View.GONE);
        }

        tvQQPay.setOnClickListener(this);
        tvWechatPay.setOnClickListener(this);
        tvAliPay.setOnClickListener(this);
        tvAction.setOnClickListener(this);
        // Pay stays disabled until the listener calls setPayEnable(true).
        tvAction.setEnabled(false);

        // onViewInit is sent only if a listener is already set at this point; otherwise callers
        // can check isViewInit.
        isViewInit=true;
        if(payViewEventListener!=null){
            payViewEventListener.onViewInit();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks only report the chosen code; the highlight does not change here but only when the
        // listener calls setPayWay.
        switch (v.getId()){
            case R.id.tv_pay:
                if(payViewEventListener!=null){
                    payViewEventListener.onClickPay();
                }
                break;
            case R.id.tv_pay_way_qq:
                if(payViewEventListener!=null){
                    payViewEventListener.onSelectPayWay(1);
                }
                break;
            case R.id.tv_pay_way_wechat:
                if(payViewEventListener!=null){
                    payViewEventListener.onSelectPayWay(2);
                }
                break;
            case R.id.tv_pay_way_alipay:
                if(payViewEventListener!=null){
                    payViewEventListener.onSelectPayWay(0);
                }
                break;
        }
    }

    @Override
    public int getCurrentUIPayWay(){
        // Checks QQ, then WeChat, then Alipay, and returns the first selected one's code. It
        // returns -1 when none is selected, for example after setPayWay with an unknown code.
        return tvQQPay.isSelected()?1:tvWechatPay.isSelected()?2:tvAliPay.isSelected()?0:-1;
    }

    @Override
    public void setPayWay(int payway){
        // Clearing all three first keeps at most one way selected; a code outside 0 to 2 leaves
        // none selected.
        tvAliPay.setSelected(false);
        tvQQPay.setSelected(false);
        tvWechatPay.setSelected(false);

        switch (payway){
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
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public boolean isViewInit() {
        return isViewInit;
    }

    @Override
    public void show(FragmentManager fm, int containLayoutID, String tag) {

    }

    @Override
    public void dismiss(FragmentManager fm) {

    }

    @Override
    public void setPayMoney(double payMoney){
        // The amount is passed as a format argument to the string resource, so that string decides
        // how the number is shown.
        tvAction.setText(mActivity.getString(R.string.pay_rigin_now_with_monty,payMoney));
    }

    @Override
    public void setPayEnable(boolean isEnable) {
        tvAction.setEnabled(isEnable);
    }

    @Override
    public void setPayWayEnable(int payway, boolean isEnable) {
        // Codes outside 0 to 2 are ignored; unlike setPayWay, this does not touch the selection.
        switch (payway){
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

    @Override
    public void setPayViewEventListener(IPayViewEventListener listener) {
        payViewEventListener=listener;
    }
}
