/*
 * Coordinates a payment screen: it holds the chosen pay-way code and the current PaySource, pushes
 * both to an IPayView, and pays through an AbsPayHandler for each code. Handlers are created on
 * first use and cached. It joins the activity's lifecycle and listens for sticky PayEvents on
 * EventBus only between onStart and onStop. Start events run the pre-pay processors and finish
 * events run the after-pay processors. setPayView must be called before any PayEvent arrives,
 * because the event handler uses payView without a null check.
 */
package com.evneren.gugu.modules.pay.controller;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.modules.pay.bean.PaySource;
import com.evneren.gugu.modules.pay.event.PayEvent;
import com.evneren.gugu.modules.pay.hanlder.AbsPayHandler;
import com.evneren.gugu.modules.pay.interfaces.IAfterPayProcessor;
import com.evneren.gugu.modules.pay.interfaces.IPayView;
import com.evneren.gugu.modules.pay.interfaces.IPayViewEventListener;
import com.evneren.gugu.modules.pay.interfaces.IPrePayProcessor;
import com.evneren.gugu.modules.pay.utils.PayUtil;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支付控制器
 */
public class PayController extends AbsActivityLife implements IPayViewEventListener {

    /**
     * Holds one handler per pay-way code, filled by getPayHandler. Each cached handler follows
     * this controller's onStart and onStop.
     */
    private List<AbsPayHandler> payHandlerList = new ArrayList<>();
    private IPayView payView;
    private PaySource paySource;
    //支付方式
    private int payWay = -1;
    /**
     * Used in place of payWay when payWay is -1, both in setDefaultPayWay and after a finish
     * event.
     */
    private int defaultPayWay = -1;
    /**
     * Held weakly so the controller does not keep the activity alive; getActivity returns null
     * once the activity is collected.
     */
    private WeakReference<BaseActivity> cacheAct;
    /**
     * Bound to the main looper so the delayed cancel in onResume runs on the UI thread.
     */
    private Handler handler;
    // 准备支付的切面列表
    private List<IPrePayProcessor> prePayProcessors = new ArrayList<>();
    // 支付完成的切面列表
    private List<IAfterPayProcessor> afterPayProcessors = new ArrayList<>();

    private BaseActivity getActivity() {
        return cacheAct != null ? cacheAct.get() : null;
    }

    public PayController(BaseActivity activity) {
        cacheAct = new WeakReference<>(activity);
        handler = new Handler(Looper.getMainLooper());

        // Registers for the activity's lifecycle callbacks.
        activity.addActivityLife(this);

        // The state numbering comes from BaseActivity. At 2 or above, the activity has passed the
        // point where onStart would be delivered, so it is called here to register with EventBus.
        if (activity.getCurrentLifeState() >= 2) {
            onStart();
        }
    }

    @Override
    public void onStart() {
        // Any sticky PayEvent posted while the controller was stopped is delivered on this
        // registration.
        EventBus.getDefault().register(this);
        for (AbsPayHandler handler : payHandlerList) {
            handler.onStart();
        }
    }

    @Override
    public void onResume() {
        // 1 QQ, 2 微信, 3 代付
        if (payWay == 1 || payWay == 2
                ||  payWay == 3) {
            // Covers only codes 1, 2 and 3. If that handler still holds an order when the activity
            // resumes, the order is cancelled after 2000 ms.
            if (getPayHandler(payWay).getCurrentPayOrder() != null) {
                LogUtils.d("There is a wechat or qq order need to cancel.");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (payWay == 1 || payWay == 2
                                ||  payWay == 3) {
                            // Checked again after the delay. If payWay changed or the order was
                            // cleared in the meantime, nothing is cancelled.
                            if (getPayHandler(payWay).getCurrentPayOrder() != null) {
                                LogUtils.d("Cancel the wechat or qq order");
                                getPayHandler(payWay).cancelPay();
                            }
                        }
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        for (AbsPayHandler handler : payHandlerList) {
            handler.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPayOrderEvent(PayEvent event) {
        // Removed at once so the same sticky event is not delivered again after the next onStop
        // and onStart cycle.
        EventBus.getDefault().removeStickyEvent(event);

        // Type 0 starts a payment and 4 finishes it. Types 1 and 2 only log, and any other type
        // reaches only the final log line.
        switch (event.eventType) {
            case 0: {
                LogUtils.d("Get PayEvent:start");
                // Disables the pay button, shows a loading dialog if the activity implements
                // IDialogManager, then runs the pre-pay processors in the order they were added.
                payView.setPayEnable(false);
                if (payView.getActivity() instanceof IDialogManager) {
                    ((IDialogManager)payView.getActivity()).showLoadingDialog(ResourcesUtils.getString(R.string.msg_paying), false, false);
                }
                for (IPrePayProcessor prePayProcessor : prePayProcessors) {
                    prePayProcessor.onPrePay(event.payOrder);
                }
                break;
            }
            case 1: {
                LogUtils.d("Get PayEvent:get order success");
                break;
            }
            case 2: {
                LogUtils.d("Get PayEvent:get pay result");
                break;
            }
            case 4: {
                LogUtils.d("Get PayEvent:pay finish");
                if (payView.getActivity() instanceof IDialogManager) {
                    ((IDialogManager)payView.getActivity()).dismissLoadingDialog();
                }
                // Clears the product so a new one must be set before the next payment. Because
                // paySource is now null, the setPayWay call below always leaves the pay button
                // disabled.
                paySource = null;
                for (IAfterPayProcessor afterPayProcessor : afterPayProcessors) {
                    afterPayProcessor.onAfterPay(event.payOrder);
                }
                if (payWay == -1) {
                    payWay = defaultPayWay;
                }
                setPayWay(payWay);
                break;
            }
        }

        LogUtils.d(event.eventType + ":" + event.eventMsg);
    }

    public void setPayView(IPayView payView) {
        this.payView = payView;
        // Attaches this controller as the view's listener, so taps on the view reach the methods
        // below.
        this.payView.setPayViewEventListener(this);
    }

    public boolean setProduct(PaySource paySource) {
        // Holds AbsPayHandler's shared lock while checking and replacing the product, so a payment
        // in progress cannot start between the two.
        synchronized (AbsPayHandler.getLock()) {
            // Rejects the new product, with a toast and false, when a payment is running and the
            // current product has a pid. Otherwise the product is stored and true is returned.
            if (AbsPayHandler.isPaying() && this.paySource != null
                    && !TextUtils.isEmpty(this.paySource.getPid())
                    && !TextUtils.isEmpty(this.paySource.getPid())) {
                ToastUtils.show(R.string.msg_pay_too_fast);
                return false;
            }
            this.paySource = paySource;
            // Runs again so the pay button's enabled state reflects the new product.
            setPayWay(payWay);
            if (payView != null && payView.isViewInit()) {
                payView.setPayMoney(paySource.getMoney());
                // Shows the proxy option (code 3) only when the product has a non-empty proxy pay
                // URL.
                payView.setPayWayEnable(3, !TextUtils.isEmpty(paySource.getProxyPayUrl()));
            }
            return true;
        }
    }

    public void setPayWay(int payWay) {
        // Stored even when the view is not ready; onViewInit pushes it later.
        this.payWay = payWay;
        if (payView != null && payView.isViewInit()) {
            payView.setPayWay(payWay);
            // Enables paying only when pid and uid are both non-empty and a way is chosen. For
            // example, pid "p", uid "u" and way 2 enable it, while way -1 disables it.
            if (paySource != null && !TextUtils.isEmpty(paySource.getPid()) && !TextUtils.isEmpty(paySource.getUid())
                    && this.payWay != -1) {
                payView.setPayEnable(true);
            } else {
                payView.setPayEnable(false);
            }
        }
    }

    public void setDefaultPayWay(int defaultPayWay) {
        this.defaultPayWay = defaultPayWay;
        // The default applies only when no way is chosen yet; otherwise it is just kept for the
        // reset after a payment.
        if (payWay == -1) {
            payWay = this.defaultPayWay;
            if (payView != null && payView.isViewInit()) {
                payView.setPayWay(payWay);
                if (paySource != null && !TextUtils.isEmpty(paySource.getPid()) && !TextUtils.isEmpty(paySource.getUid())
                        && payWay != -1) {
                    payView.setPayEnable(true);
                } else {
                    payView.setPayEnable(false);
                }
            }
        }
    }

    public void addPrePayProcessor(IPrePayProcessor prePayProcessor) {
        // Duplicates, judged by equals, are ignored, and processors run in the order they were
        // added.
        if (!prePayProcessors.contains(prePayProcessor)) {
            prePayProcessors.add(prePayProcessor);
        }
    }

    public void removePrePayProcessor(IPrePayProcessor prePayProcessor) {
        prePayProcessors.remove(prePayProcessor);
    }

    public void addAfterPayProcessor(IAfterPayProcessor afterPayProcessor) {
        if (!afterPayProcessors.contains(afterPayProcessor)) {
            afterPayProcessors.add(afterPayProcessor);
        }
    }

    public void removeAfterPayProcessor(IAfterPayProcessor afterPayProcessor) {
        afterPayProcessors.remove(afterPayProcessor);
    }

    //====== 界面事件分发

    @Override
    public void onViewInit() {
        // Pushes the stored way and amount to the freshly built view. The pay button's enabled
        // state is left unchanged.
        if (payView != null && payView.isViewInit()) {
            payView.setPayWay(payWay);
            if (paySource != null) {
                payView.setPayMoney(paySource.getMoney());
            }
        }
    }

    @Override
    public void onSelectPayWay(int payWay) {
        setPayWay(payWay);
    }

    @Override
    public void onClickPay() {
        // Refuses to pay, with a toast, until a product with both uid and pid is set.
        if (paySource == null || TextUtils.isEmpty(paySource.getUid()) || TextUtils.isEmpty(paySource.getPid())) {
            ToastUtils.show(R.string.error_choose_goods_first);
            LogUtils.e("uid or pid is null");
            return;
        }

        AbsPayHandler handler = getPayHandler(payWay);
        // A null handler means none could be found or created for the current code, for example
        // when no way is chosen.
        if (handler != null) {
            handler.pay(paySource);
        } else {
            ToastUtils.show(R.string.error_choose_pay_way_first);
            LogUtils.e("Get PayHandler fail.");
        }
    }

    private AbsPayHandler getPayHandler(int payWay) {
        // Returns the first cached handler whose isPayWay accepts the code.
        for (AbsPayHandler h : payHandlerList) {
            if (h.isPayWay(payWay)) {
                return h;
            }
        }

        // Otherwise a new handler is built for the current activity, which may be null once
        // collected. A non-null handler is cached and started right away.
        AbsPayHandler handler = PayUtil.newPayHandler(getActivity(), payWay);
        if (handler != null) {
            payHandlerList.add(handler);
            handler.onStart();
        }
        return handler;
    }

    @Override
    public void onPayProxy(int payWay) {
        // Selects the given code and then pays immediately, under the same guards as onClickPay.
        setPayWay(payWay);
        onClickPay();
    }

}
