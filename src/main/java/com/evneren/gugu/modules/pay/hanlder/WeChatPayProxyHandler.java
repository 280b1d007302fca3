/*
 * Pays by sharing a WeChat message so someone else can pay. No server order is involved: prePay
 * succeeds at once, and exePay shares the title, text, image and url copied from the source. The
 * share outcome decides the payment: success leads to paySuccess, failure to payFail, and cancel
 * to cancelPay. Payment way 3.
 */
package com.evneren.gugu.modules.pay.hanlder;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.modules.pay.bean.PaySource;
import com.evneren.gugu.modules.pay.bean.WeChatPayProxyOrder;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.share.SharePlatform;

import java.util.HashMap;

public class WeChatPayProxyHandler extends AbsPayHandler<WeChatPayProxyOrder> {

    public WeChatPayProxyHandler(Activity activity) {
        super(activity, 3);
    }

    @Override
    protected WeChatPayProxyOrder initOrder(@NonNull PaySource source) {
        // The four share fields come from the source, since no server order supplies them.
        WeChatPayProxyOrder order = new WeChatPayProxyOrder(source.getUid(), source.getPid());
        order.proxyPayTitle = source.getProxyPayTitle();
        order.proxyPayText = source.getProxyPayText();
        order.proxyPayImage = source.getProxyPayImage();
        order.proxyPayUrl = source.getProxyPayUrl();
        return order;
    }

    @Override
    protected void prePay(WeChatPayProxyOrder order, IPrePayCallback<WeChatPayProxyOrder> callback) {
        // Answers synchronously, so exePay runs inside the same pay call.
        callback.onPrePaySuccess(order);
    }

    @Override
    protected void exePay(final WeChatPayProxyOrder payOrder) {
        ShareUtil.shareWeChat(ShareUtil.ShareModel.createWeChatShareModel(payOrder.proxyPayTitle, payOrder.proxyPayText, payOrder.proxyPayImage, payOrder.proxyPayUrl)
                , new SharePlatform.ShareActionCallback() {
                    @Override
                    public void onShareActionSuccess(String platform, HashMap<String, String> hashMap) {
                        LogUtils.d("share wechat pay proxy success");
                        // A completed share alone marks the order as paid.
                        paySuccess(payOrder);
                    }

                    @Override
                    public void onShareActionFail(String platform, int errCode, Throwable throwable) {
                        LogUtils.d("share wechat pay proxy fail:" + errCode);
                        // This text becomes the order's stateMsg only if the order has none yet.
                        payFail(payOrder, ResourcesUtils.getString(R.string.error_proxy_pay_fail));
                    }

                    @Override
                    public void onShareActionCancel(String platform) {
                        LogUtils.d("share wechat pay proxy cancel");
                        // Going through cancelPay gives the order the cancel text and payState 4.
                        cancelPay();
                    }
                });
    }
}
