/*
 * Receives the pay order for business handling before payment starts.
 */
package com.evneren.gugu.modules.pay.interfaces;

import com.evneren.gugu.modules.pay.bean.AbsPayOrder;

/**
 * 支付前业务处理
 */

public interface IPrePayProcessor {
    void onPrePay(AbsPayOrder order);
}
