/*
 * Pays through WeChat. prePay creates and registers the WeChat API once, fails early when WeChat
 * is missing or too old, then fetches an order from the server and parses it. exePay sends the pay
 * request built from that order. The outcome arrives later as a sticky PayResp on EventBus,
 * delivered on the main thread while the handler is registered between onStart and onStop, and is
 * matched to the current order by prepayId. Payment way 2.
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
import com.evneren.gugu.modules.pay.bean.WeChatPayOrder;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WechatPayHandler extends AbsPayHandler<WeChatPayOrder> {
    private static final String WECHAT_ORDER_API = "acman/api/wxpayv2/index.php";
    /**
     * Created on the first prePay and reused; exePay relies on prePay having set it.
     */
    private IWXAPI iwxapi;

    public WechatPayHandler(Activity act) {
        super(act, 2);
    }

    @Override
    protected WeChatPayOrder initOrder(@NonNull PaySource source) {
        return new WeChatPayOrder(source.getUid(), source.getPid());
    }

    @Override
    protected void prePay(final WeChatPayOrder payOrder, final IPrePayCallback<WeChatPayOrder> callback) {
        if (iwxapi == null) {
            // Created with a null app id; the id is supplied through registerApp on the next line.
            iwxapi = WXAPIFactory.createWXAPI(getActivity(), null);
            iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        }
        // minimum WeChat API level that supports payment
        if (!iwxapi.isWXAppInstalled() || !(iwxapi.getWXAppSupportAPI() >= 570425345)) {
            payOrder.stateMsg = ResourcesUtils.getString(R.string.msg_wechat_pay_no_support);
            callback.onPrePayFail(payOrder, "The wechat no install or version don't support paying.");
            return;
        }
        Request.build(Config.getOrderServer() + WECHAT_ORDER_API)
                .setMethod(0)
                .addUrlParams("uid", payOrder.uid)
                .addUrlParams("pid", payOrder.pid)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected boolean onSuccess(Response response) {
                        // A response that does not parse into an order is reported as a prepay
                        // failure.
                        if (payOrder.parseOrder(response.result)) {
                            callback.onPrePaySuccess(payOrder);
                        } else {
                            payOrder.stateMsg = ResourcesUtils.getString(R.string.msg_get_order_fail);
                            callback.onPrePayFail(payOrder, "Parse wechat order fail.");
                        }
                        return true;
                    }

                    @Override
                    protected void onSuccess(ApiResult result) {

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
    protected void exePay(WeChatPayOrder payOrder) {
        // A true return only means WeChat accepted the request; the payment outcome comes later
        // through onWechatPayResp.
        if (iwxapi.sendReq(payOrder.buildPayReq())) {
            LogUtils.d("Send Wechat pay request success");
        } else {
            payOrder.stateMsg = ResourcesUtils.getString(R.string.msg_pay_fail);
            payFail(payOrder, "Send Wechat pay request fail");
        }
    }

    @Override
    public void onStart() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so a response posted while the handler was unregistered is delivered once onStart
     * registers it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onWechatPayResp(PayResp resp) {
        // Removes any sticky PayResp by class so it is not replayed to a later registration.
        EventBus.getDefault().removeStickyEvent(PayResp.class);
        // Responses with no current order or a different prepayId are ignored and leave the
        // running payment open.
        if (getCurrentPayOrder() == null
                || getCurrentPayOrder().prepayId == null
                || !getCurrentPayOrder().prepayId.equals(resp.prepayId)) {
            LogUtils.d("Wechat pay: no current paying order or the result order is not current order");
            return;
        }
        getCurrentPayOrder().parseFromPayResp(resp);
        LogUtils.d(getCurrentPayOrder().toString());
        // Error code 0 means success; any other code fails the order.
        if (resp.errCode == 0) paySuccess(getCurrentPayOrder());
        else {
            // Falls back to the generic failure text when WeChat sends no error string; the event
            // message is errStr as received.
            getCurrentPayOrder().stateMsg = TextUtils.isEmpty(resp.errStr) ? ResourcesUtils.getString(R.string.msg_pay_fail) : resp.errStr;
            payFail(getCurrentPayOrder(), resp.errStr);
        }
    }
}
