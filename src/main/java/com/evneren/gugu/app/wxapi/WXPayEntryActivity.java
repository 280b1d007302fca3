/*
 * Activity that receives WeChat Pay and QQ wallet SDK callbacks and, when started with
 * extra_is_pay_activity, also shows a payment screen driven by PayController. In pay mode,
 * onCreate reads product and display data from intent extras and builds a PaySource and a
 * PayViewProxy. It then registers an after-pay processor that tracks the pay way and either sets
 * an activity result or fills a PayResult. In both modes, every incoming intent goes to both SDKs,
 * whose responses are posted as sticky EventBus events; outside pay mode the activity closes as
 * soon as either SDK answers.
 */
package com.evneren.gugu.app.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evneren.gugu.app.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.pay.bean.AbsPayOrder;
import com.evneren.gugu.modules.pay.bean.PaySource;
import com.evneren.gugu.modules.pay.component.PayViewProxy;
import com.evneren.gugu.modules.pay.controller.PayController;
import com.evneren.gugu.modules.pay.event.PayResult;
import com.evneren.gugu.modules.pay.interfaces.IAfterPayProcessor;
import com.evneren.gugu.modules.pay.interfaces.IPayView;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付返回结果
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, IOpenApiListener {
    private IWXAPI api;
    private IOpenApi openApi;

    private PayController payController;
    private IPayView payView;
    private PaySource paySource;
    private PayResult payResult;

    /**
     * Set once in onCreate from the intent; it decides the theme, whether a controller is created,
     * and whether SDK responses close the activity.
     */
    private boolean isPayActivity = false;
    //判断是否需要用eventbus发送支付结果
    private boolean isSendResultByEvent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (getIntent() != null) {
            isPayActivity = getIntent().getBooleanExtra("extra_is_pay_activity", false);
            // The theme is applied before super.onCreate because setTheme only affects views
            // inflated after it; payController is also created ahead of the base class setup.
            if (isPayActivity) {
                setTheme(R.style.AppCompatBaseTheme);
                payController = new PayController(this);
            }
        }

        super.onCreate(savedInstanceState);

        if (isPayActivity) {
            isSendResultByEvent = getIntent().getBooleanExtra("extra_is_send_result_by_event", false);

            String payTitle = getIntent().getStringExtra("extra_pay_title");
            String payMsg = getIntent().getStringExtra("extra_pay_message");
            String uid = getIntent().getStringExtra("extra_pay_uid");
            String pid = getIntent().getStringExtra("extra_pay_pid");
            // A missing amount defaults to 0.
            double money = getIntent().getDoubleExtra("extra_pay_money", 0);

            String payProxyTitle = getIntent().getStringExtra("extra_pay_proxy_title");
            String payProxyText = getIntent().getStringExtra("extra_pay_proxy_text");
            String payProxyImage = getIntent().getStringExtra("extra_pay_proxy_image");
            String payProxyUrl = getIntent().getStringExtra("extra_pay_proxy_url");

            paySource = new PaySource(uid, pid, money);
            paySource.setPayProxyInfo(payProxyTitle, payProxyText, payProxyImage, payProxyUrl);

            // payResult exists only in event mode; finish() posts it only when it is non-null, so
            // in result mode nothing is posted.
            if (isSendResultByEvent) {
                payResult = new PayResult(uid, pid, money);
            }

            payView = new PayViewProxy(this, payTitle, payMsg);
            payController.setPayView(payView);

            // Without both uid and pid the controller gets no product and no processor; the user
            // sees the order-failure toast and the screen stays open.
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(pid)) {
                payController.setDefaultPayWay(1);
                payController.setProduct(paySource);
                payController.addAfterPayProcessor(new IAfterPayProcessor() {
                    @Override
                    public void onAfterPay(AbsPayOrder absPayOrder) {
                        ToastUtils.show(absPayOrder.stateMsg);
                        LogUtils.d(absPayOrder.stateMsg);

                        // 3: 支付成功
                        if (absPayOrder.payState == 3) {
                            // Pay ways 0, 1 and 2 are tracked as 支付宝, QQ钱包 and 微信; any other value
                            // is not tracked.
                            switch (absPayOrder.payWay) {
                                case 0:
                                    AnalyticsUtil.trackEvent("ryy15", "支付方式", "支付宝");
                                    break;
                                case 1:
                                    AnalyticsUtil.trackEvent("ryy15", "支付方式", "QQ钱包");
                                    break;
                                case 2:
                                    AnalyticsUtil.trackEvent("ryy15", "支付方式", "微信");
                                    break;
                            }

                            if (isSendResultByEvent) {
                                if (payResult != null) {
                                    // On success the PayResult gets the order's pay way and result
                                    // 0 before finish() posts it.
                                    payResult.payWay = absPayOrder.payWay;
                                    payResult.result = 0;
                                }
                            } else {
                                // In result mode the caller receives RESULT_OK together with the
                                // order's uid and pid.
                                Intent data = new Intent();
                                data.putExtra("extra_pay_uid", absPayOrder.uid);
                                data.putExtra("extra_pay_pid", absPayOrder.pid);
                                setResult(RESULT_OK, data);
                            }
                            // finish() is overridden below, so in event mode this call is also
                            // where the PayResult gets posted.
                            finish();
                        } else {
                            // For any state other than 3, the controller gets back the pay way
                            // currently shown in the view and the same product, and the screen
                            // stays open.
                            payController.setPayWay(payView.getCurrentUIPayWay());
                            payController.setProduct(paySource);
                        }
                    }
                });
            } else {
                ToastUtils.show(R.string.msg_get_order_fail);
                LogUtils.d("uid or pid is null");
            }
        }

        //加载微信支付SDK
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Both SDKs look at the same launch intent; WeChat callbacks arrive in onResp and QQ
        // wallet callbacks in onOpenResponse.
        api.handleIntent(getIntent(), this);

        //加载QQ钱包SDK
        openApi = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");
        openApi.handleIntent(getIntent(), this);
    }

    @Override
    public void finish() {
        //使用粘性事件发送支付结果
        if (isPayActivity && isSendResultByEvent && payResult != null) {
            // Sticky posting keeps the last PayResult in EventBus, so a subscriber that registers
            // after this activity closes still receives it.
            EventBus.getDefault().postSticky(payResult);
        }
        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the new intent; both SDKs then process it as in
        // onCreate.
        setIntent(intent);
        api.handleIntent(intent, this);
        openApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: 微信支付结果
        if (resp.getType() == 5) {
            LogUtils.d("Get wechat pay result:" + resp.errStr);
            // The whole response is posted sticky, so a subscriber can read it after this activity
            // has closed.
            EventBus.getDefault().postSticky(resp);
        }

        // Outside pay mode the activity only relays responses, so any WeChat response, pay or not,
        // closes it.
        if (!isPayActivity) {
            finish();
        }
    }

    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        LogUtils.d("Get QQWallet response");
        // Only PayResponse objects are forwarded; other QQ responses are just logged, though they
        // still close the activity outside pay mode.
        if (baseResponse instanceof PayResponse) {
            EventBus.getDefault().postSticky(baseResponse);
        } else {
            LogUtils.d("Get QQWallet response, but not pay result.");
        }

        if (!isPayActivity) {
            finish();
        }
    }
}
