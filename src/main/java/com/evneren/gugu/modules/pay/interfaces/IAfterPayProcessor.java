/*
 * Receives the pay order once payment has ended, for follow-up handling.
 */
package com.evneren.gugu.modules.pay.interfaces;

import com.evneren.gugu.modules.pay.bean.AbsPayOrder;

/**
 * 支付结束后逻辑处理
 */

public interface IAfterPayProcessor {
    void onAfterPay(AbsPayOrder order);
}
