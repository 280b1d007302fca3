/*
 * Pays through QQ Wallet. prePay creates the open API once, checks that mobile QQ is installed and
 * supports "pay", then fetches an order from the server and parses it. exePay builds a PayApi from
 * that order and hands it to QQ. The outcome does not come back through a callback; it arrives as
 * a sticky PayResponse on EventBus, which onPayResult receives on the main thread while registered
 * between onStart and onStop. The result is matched to the current order by serial number. Payment
 * way 1.
 */
package com.evneren.gugu.modules.pay.hanlder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.Response;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.modules.pay.bean.PaySource;
import com.evneren.gugu.modules.pay.bean.QQWalletPayOrder;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QQWalletPayHandler extends AbsPayHandler<QQWalletPayOrder> {
    private static final String QQ_ORDER_API = "acman/api/qqpay/index.php";
    /**
     * Created on the first prePay and reused; exePay relies on prePay having set it.
     */
    private IOpenApi openApi;

    public QQWalletPayHandler(Activity activity) {
        super(activity, 1);
    }

    @Override
    protected QQWalletPayOrder initOrder(@NonNull PaySource source) {
        return new QQWalletPayOrder(source.getUid(), source.getPid());
    }

    @Override
    protected void prePay(final QQWalletPayOrder payOrder, final IPrePayCallback<QQWalletPayOrder> callback) {
        if (openApi == null) openApi = OpenApiFactory.getInstance(getActivity(), "YOUR_QQ_APP_ID");
        // Checked before the network request, so no server order is fetched when QQ cannot pay.
        if (openApi.isMobileQQInstalled() && openApi.isMobileQQSupportApi("pay")) {
            Request.build(Config.getOrderServer() + QQ_ORDER_API)
                    .setMethod(0)
                    .addUrlParams("uid", payOrder.uid)
                    .addUrlParams("pid", payOrder.pid)
                    .sendRequest(new RequestCallback(getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {

                        }

                        @Override
                        protected boolean onSuccess(Response response) {
                            // A response that does not parse into an order is reported as a prepay
                            // failure, not a network failure.
                            if (payOrder.parseOrder(response.result)) {
                                callback.onPrePaySuccess(payOrder);
                            } else {
                                payOrder.stateMsg = ResourcesUtils.getString(R.string.msg_get_order_fail);
                                callback.onPrePayFail(payOrder, "Parse qq order fail.");
                            }
                            return true;
                        }

                        @Override
                        protected void onFail(Exception e, String info) {
                            payOrder.stateMsg = ResourcesUtils.getString(R.string.msg_get_order_fail);
                            callback.onPrePayFail(payOrder, info);
                        }
                    });
        } else {
            payOrder.stateMsg = ResourcesUtils.getString(R.string.msg_qq_pay_no_support);
            callback.onPrePayFail(payOrder, "No install QQ or QQ not support paying");
        }
    }

    @Override
    protected void exePay(QQWalletPayOrder payOrder) {
        PayApi payApi = payOrder.buildPayApi();
        // When the parameters fail QQ's check, the order is failed without calling QQ.
        if (payApi.checkParams()) openApi.execApi(payApi);
        else {
            payOrder.stateMsg = ResourcesUtils.getString(R.string.msg_order_error);
            payFail(payOrder, "QWallet Order info error.");
        }
    }

    @Override
    public void onStart() {
        // EventBus rejects a second registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so a result posted while the handler was unregistered is still delivered once
     * onStart registers it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPayResult(PayResponse response) {
        // Removed first so a later registration does not replay the same result.
        EventBus.getDefault().removeStickyEvent(response);
        // Results with no current order, no serial number, or a different serial number are only
        // logged; the running payment stays open.
        if (getCurrentPayOrder() == null
                || getCurrentPayOrder().serialNumber == null
                || !getCurrentPayOrder().serialNumber.equals(response.serialNumber)) {
            LogUtils.d("Get QQWallet pay result, but not the current order.");
        } else {
            // The response fields are copied onto the order before the outcome is decided.
            getCurrentPayOrder().parseFromPayResponse(response);
            if (response.isSuccess()) {
                // A successful response that was paid by WeChat is still treated as a failed QQ
                // Wallet payment.
                if (!response.isPayByWeChat()) paySuccess(getCurrentPayOrder());
                else {
                    getCurrentPayOrder().stateMsg = ResourcesUtils.getString(R.string.msg_pay_fail);
                    payFail(getCurrentPayOrder(), "QQ Wallet order, but payed by WeChat.");
                }
            } else {
                // Falls back to the generic failure text when QQ sends no message; the event
                // message is the order's retMsg field.
                getCurrentPayOrder().stateMsg = TextUtils.isEmpty(response.retMsg) ? ResourcesUtils.getString(R.string.msg_pay_fail) : response.retMsg;
                payFail(getCurrentPayOrder(), getCurrentPayOrder().retMsg);
            }
        }
    }
}
