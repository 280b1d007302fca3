/*
 * Builds a payment handler for a pay-way code and launches the pay screen, WXPayEntryActivity,
 * with the order details packed as intent extras. The shorter pay overloads feed into the
 * eleven-argument one, filling the missing message and proxy fields with null. The
 * isSendResultByEvent flag is stored as an extra. It also decides whether the screen is started
 * plainly or for a result under REQUEST_CODE_PAY. checkSameOrder reads the uid and pid extras back
 * from an intent and compares them with given values.
 */
package com.evneren.gugu.modules.pay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.app.wxapi.WXPayEntryActivity;
import com.evneren.gugu.modules.pay.hanlder.AbsPayHandler;
import com.evneren.gugu.modules.pay.hanlder.AliPayHandler;
import com.evneren.gugu.modules.pay.hanlder.QQWalletPayHandler;
import com.evneren.gugu.modules.pay.hanlder.WeChatPayProxyHandler;
import com.evneren.gugu.modules.pay.hanlder.WechatPayHandler;
import com.evneren.lib.app.ContextProxy;

public class PayUtil {
    /**
     * Request code used only when the result is not sent by event; callers match it in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_PAY = 1006;

    /**
     * Extra keys written by pay; the UID and PID keys are also read back by checkSameOrder.
     */
    public static final String EXTRA_IS_PAY_ACTIVITY = "extra_is_pay_activity";
    public static final String EXTRA_IS_SEND_RESULT_BY_EVENT = "extra_is_send_result_by_event";
    public static final String EXTRA_PAY_TITLE = "extra_pay_title";
    public static final String EXTRA_PAY_MESSAGE = "extra_pay_message";
    public static final String EXTRA_PAY_UID = "extra_pay_uid";
    public static final String EXTRA_PAY_PID = "extra_pay_pid";
    public static final String EXTRA_PAY_MONEY = "extra_pay_money";
    public static final String EXTRA_PAY_PROXY_TITLE = "extra_pay_proxy_title";
    public static final String EXTRA_PAY_PROXY_TEXT = "extra_pay_proxy_text";
    public static final String EXTRA_PAY_PROXY_IMAGE = "extra_pay_proxy_image";
    public static final String EXTRA_PAY_PROXY_URL = "extra_pay_proxy_url";

    public static final String EXTRA_PAY_WAY = "extra_pay_way";

    //支付渠道:
    public static final int PAY_WAY_NONE = -1;
    /**
     * newPayHandler maps codes 0 to 3 to handlers; PAY_WAY_NONE (-1) and any other value get no
     * handler.
     */
    public static final int PAY_WAY_ALI = 0;
    public static final int PAY_WAY_QQ_WALLET = 1;
    public static final int PAY_WAY_WECHAT = 2;
    public static final int PAY_WAY_WECHAT_PROXY = 3;

    /**
     * Returns a new handler bound to the activity, or null for an unmatched code, so callers must
     * null-check the result.
     */
    public static AbsPayHandler newPayHandler(Activity activity, int payWay) {
        switch (payWay) {
            case PAY_WAY_ALI:
                return new AliPayHandler(activity);
            case PAY_WAY_QQ_WALLET:
                return new QQWalletPayHandler(activity);
            case PAY_WAY_WECHAT:
                return new WechatPayHandler(activity);
            case PAY_WAY_WECHAT_PROXY:
                return new WeChatPayProxyHandler(activity);
        }
        return null;
    }

    /**
     * GuGu服务器支付, from an activity and without a pay message.
     */
    public static void pay(@NonNull Activity activity, boolean isSendResultByEvent, String payTitle, String uid, String pid, double money) {
        // Wraps the activity in a ContextProxy and passes a null payMessage; the proxy fields also
        // end up null through the next overload.
        pay(new ContextProxy(activity), isSendResultByEvent, payTitle, null, uid, pid, money);
    }

    /**
     * GuGu服务器支付
     *
     * @see PayUtil#pay(ContextProxy, boolean, String, String, String, String, double, String, String, String, String)
     */
    public static void pay(
            @NonNull ContextProxy proxy,
            boolean isSendResultByEvent,
            String payTitle,
            String payMessage,
            String uid,
            String pid,
            double money
    ) {
        // Passes null for all four proxy fields, making this a plain payment rather than a proxy
        // one.
        pay(proxy, isSendResultByEvent, payTitle, payMessage, uid, pid, money, null, null, null, null);
    }

    /**
     * 代理支付
     *
     * @param proxy              proxy
     * @param isSendResultByEvent true 发送事件broadcast
     * @param payTitle           支付界面标题
     * @param payMessage         支付内容描述
     * @param uid                商品ID UID = 0
     * @param pid                商品数量 PID = 0
     * @param money              商品价格 如果是阿拉币支付 money = 阿拉币数
     * @param proxyTitle         代理支付回调标题 proxyTitle = null
     * @param proxyText          代理支付回调文本 proxyText = null
     * @param proxyImage         代理支付回调图片 proxyImage = null
     * @param proxyUrl           代理支付浏览地址 proxyUrl = null
     */
    public static void pay(@NonNull ContextProxy proxy,
                           boolean isSendResultByEvent,
                           String payTitle,
                           String payMessage,
                           String uid,
                           String pid,
                           double money,
                           @Nullable String proxyTitle,
                           @Nullable String proxyText,
                           @Nullable String proxyImage,
                           @Nullable String proxyUrl
    ) {
        // The context only addresses the intent; the launch itself goes back through the proxy.
        Context context = proxy.getContext();
        Intent intent = new Intent(context, WXPayEntryActivity.class);
        // Every extra is written even when null; getStringExtra on the receiving side then returns
        // null for those keys.
        intent.putExtra(EXTRA_IS_PAY_ACTIVITY, true);
        intent.putExtra(EXTRA_IS_SEND_RESULT_BY_EVENT, isSendResultByEvent);
        intent.putExtra(EXTRA_PAY_TITLE, payTitle);
        intent.putExtra(EXTRA_PAY_MESSAGE, payMessage);
        intent.putExtra(EXTRA_PAY_UID, uid);
        intent.putExtra(EXTRA_PAY_PID, pid);
        // Money is stored as a double extra, so it must be read back as a double.
        intent.putExtra(EXTRA_PAY_MONEY, money);
        intent.putExtra(EXTRA_PAY_PROXY_TITLE, proxyTitle);
        intent.putExtra(EXTRA_PAY_PROXY_TEXT, proxyText);
        intent.putExtra(EXTRA_PAY_PROXY_IMAGE, proxyImage);
        intent.putExtra(EXTRA_PAY_PROXY_URL, proxyUrl);
        // With event delivery no result request is made; otherwise the result reaches the caller's
        // onActivityResult under REQUEST_CODE_PAY.
        if (isSendResultByEvent) {
            proxy.startActivity(intent);
        } else {
            proxy.startActivityForResult(intent, REQUEST_CODE_PAY);
        }
    }
    /**
     * True only when both extras exist and equal uid and pid exactly. A null intent, a missing
     * extra, or a null uid or pid argument gives false. Example: extras "7" and "3" checked
     * against ("7", "3") give true, but against ("7", null) give false.
     */
    public static boolean checkSameOrder(Intent intent, String uid, String pid) {
        boolean result = false;
        if (intent == null) return false;
        String intentUid = intent.getStringExtra(EXTRA_PAY_UID);
        String intentPid = intent.getStringExtra(EXTRA_PAY_PID);
        if (intentUid != null
                && intentPid != null
                && intentUid.equals(uid)
                && intentPid.equals(pid)
               ) {
            result = true;
        }
        return result;
    }


}
