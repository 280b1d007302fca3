/*
 * Pays through Alipay. prePay asks the order server for an order by uid and pid and keeps the
 * response body as the order string. exePay hands that string to the Alipay SDK's PayTask on a
 * pool thread, because the call blocks until the user is done. The returned text is parsed on the
 * order, and its status decides between paySuccess and payFail. Payment way 0.
 */
package com.evneren.gugu.modules.pay.hanlder;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.alipay.sdk.app.PayTask;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.Response;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ThreadPoolUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.modules.pay.bean.AliPayOrder;
import com.evneren.gugu.modules.pay.bean.PaySource;
import com.evneren.lib.core.app.ResourcesUtils;

public class AliPayHandler extends AbsPayHandler<AliPayOrder> {
    private static final String ALIPAY_ORDER_API = "acman/api/alipay/index.php";

    public AliPayHandler(Activity activity) {
        super(activity, 0);
    }

    @Override
    protected AliPayOrder initOrder(@NonNull PaySource source) {
        return new AliPayOrder(source.getUid(), source.getPid());
    }

    @Override
    protected void prePay(final AliPayOrder payOrder, final IPrePayCallback<AliPayOrder> callback) {
        Request.build(Config.getOrderServer() + ALIPAY_ORDER_API)
                .setMethod(0)
                .addUrlParams("uid", payOrder.uid)
                .addUrlParams("pid", payOrder.pid)
                .sendRequest(new RequestCallback(getActivity()) {
                    // Left empty; the Response overload below does the work.
                    @Override
                    protected void onSuccess(ApiResult result) {

                    }

                    @Override
                    protected boolean onSuccess(Response response) {
                        // The raw response body is used as the order string with no parsing or
                        // check here.
                        payOrder.payOrder = response.result;
                        callback.onPrePaySuccess(payOrder);
                        return true;
                    }

                    @Override
                    protected void onFail(Exception e, String info) {
                        // The order gets the localized failure text, while the network error info
                        // becomes the event message.
                        payOrder.stateMsg = ResourcesUtils.getString(R.string.msg_get_order_fail);
                        callback.onPrePayFail(payOrder, info);
                    }
                });
    }

    @Override
    protected void exePay(final AliPayOrder payOrder) {
        ThreadPoolUtil.getInstatnce().execute(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(getActivity());
                // Blocks this pool thread until Alipay returns its result text.
                String result = payTask.pay(payOrder.payOrder, true);
                if (payOrder.parseAliPayResult(result)) {
                    // "9000" is the status Alipay reports for a successful payment
                    if ("9000".equals(payOrder.aliResultStatus)) {
                        paySuccess(payOrder);
                    } else {
                        // Alipay's memo is copied to stateMsg before payFail, so users see
                        // Alipay's own reason.
                        payOrder.stateMsg = payOrder.aliMemo;
                        payFail(payOrder, payOrder.aliMemo);
                    }
                } else {
                    // Reached when the result text cannot be parsed; this fails with a fixed
                    // message.
                    payOrder.stateMsg = ResourcesUtils.getString(R.string.msg_alipay_result_null);
                    payFail(payOrder, "AliPay result is empty");
                }
            }
        });
    }
}
