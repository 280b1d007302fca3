/*
 * Drives one payment at a time across all handler subclasses. pay builds an order, posts a start
 * event, then takes a shared busy flag under a shared lock, and rejects the call if another
 * payment holds it. The subclass fetches an order in prePay and, on success, hands it to a payment
 * app in exePay. Every outcome ends in paySuccess or payFail, which post the finish event, clear
 * the current order and release the flag. The order's payState moves to 1 once the order is
 * fetched, 3 on success and 4 on failure.
 */
package com.evneren.gugu.modules.pay.hanlder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.pay.bean.AbsPayOrder;
import com.evneren.gugu.modules.pay.bean.PaySource;
import com.evneren.gugu.modules.pay.event.PayEvent;
import com.evneren.lib.core.app.ResourcesUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public abstract class AbsPayHandler<T extends AbsPayOrder> {
    private static final Object sLock = new Object();
    /**
     * Static, so all handler instances share it and only one payment of any way runs at once;
     * volatile lets isPaying read it without the lock.
     */
    private static volatile boolean sIsPayRequest = false;

    public static Object getLock() {
        return sLock;
    }

    public static boolean isPaying() {
        return sIsPayRequest;
    }

    /**
     * Held weakly so the handler does not keep a finished Activity alive.
     */
    private WeakReference<Activity> mActCache;
    /**
     * Set under the lock in pay and cleared in paySuccess and payFail; subclasses compare incoming
     * results against it to drop stale ones.
     */
    private T currentPayOrder;

    /**
     * Subclasses pass 0 for Alipay, 1 for QQ Wallet, 2 for WeChat and 3 for the WeChat proxy
     * share.
     */
    protected int payWay;

    AbsPayHandler(Activity activity, int payWay) {
        mActCache = new WeakReference<>(activity);
        this.payWay = payWay;
    }

    public boolean isPayWay(int wayType) {
        return payWay == wayType;
    }

    public final void pay(@NonNull PaySource source) {
        final T order = initOrder(source);
        // The start event is posted before the busy check, so a rejected call still shows start
        // followed by finish.
        EventBus.getDefault().postSticky(new PayEvent(PayEvent.EVENT_TYPE_PAY_START, order.stateMsg, order));
        synchronized (sLock) {
            if (sIsPayRequest) {
                // A rejected order is failed on its own; currentPayOrder and the flag stay with
                // the running payment.
                order.payState = 4;
                order.stateMsg = ResourcesUtils.getString(R.string.msg_pay_too_fast);
                EventBus.getDefault().postSticky(new PayEvent(PayEvent.EVENT_TYPE_PAY_FINISH, order.stateMsg, order));
                return;
            }
            sIsPayRequest = true;
            this.currentPayOrder = order;
        }
        // prePay runs outside the lock and may answer later from a network callback.
        prePay(currentPayOrder, new IPrePayCallback<T>() {
            @Override
            public void onPrePaySuccess(T order) {
                order.payState = 1;
                order.stateMsg = ResourcesUtils.getString(R.string.msg_get_order_success);
                EventBus.getDefault().postSticky(new PayEvent(PayEvent.EVENT_TYPE_GET_ORDER_SUCCESS, order.stateMsg, order));
                exePay(order);
            }

            @Override
            public void onPrePayFail(T order, String stateMsg) {
                payFail(order, stateMsg);
            }
        });
    }

    /**
     * Does nothing when no payment is running. stateMsg is set first so payFail keeps the cancel
     * text, while the event carries "user cancel pay".
     */
    public final void cancelPay() {
        if (getCurrentPayOrder() != null) {
            getCurrentPayOrder().payState = 4;
            getCurrentPayOrder().stateMsg = ResourcesUtils.getString(R.string.msg_pay_cancel);
            payFail(getCurrentPayOrder(), "user cancel pay");
        }
    }

    protected abstract T initOrder(@NonNull PaySource source);

    protected abstract void prePay(T order, IPrePayCallback<T> callback);

    protected abstract void exePay(T order);

    /**
     * Lifecycle hooks with no default work; handlers that wait for a result from another app
     * register on EventBus here.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    protected interface IPrePayCallback<T extends AbsPayOrder> {
        void onPrePaySuccess(T order);

        void onPrePayFail(T order, String stateMsg);
    }

    /**
     * Runs under the lock so the state change and the flag release cannot interleave with the busy
     * check in pay.
     */
    final void paySuccess(AbsPayOrder order) {
        synchronized (sLock) {
            order.payState = 3;
            order.stateMsg = ResourcesUtils.getString(R.string.msg_pay_success);
            EventBus.getDefault().postSticky(new PayEvent(PayEvent.EVENT_TYPE_PAY_FINISH, order.stateMsg, order));
            currentPayOrder = null;
            sIsPayRequest = false;
        }
    }

    final void payFail(AbsPayOrder order, String stateMsg) {
        synchronized (sLock) {
            order.payState = 4;
            // A message the subclass already set on the order is kept; the stateMsg argument is
            // still what the finish event carries.
            if (TextUtils.isEmpty(order.stateMsg)) order.stateMsg = stateMsg;
            EventBus.getDefault().postSticky(new PayEvent(PayEvent.EVENT_TYPE_PAY_FINISH, stateMsg, order));
            currentPayOrder = null;
            sIsPayRequest = false;
        }
    }

    public T getCurrentPayOrder() {
        return currentPayOrder;
    }

    protected Activity getActivity() {
        // Returns null once the Activity has been collected.
        return mActCache != null ? mActCache.get() : null;
    }
}
