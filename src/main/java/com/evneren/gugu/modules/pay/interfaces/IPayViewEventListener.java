/*
 * Receives pay-view events: view ready, pay way chosen, pay tapped, proxy pay requested.
 */
package com.evneren.gugu.modules.pay.interfaces;

/**
 * 支付View事件接口
 */

public interface IPayViewEventListener {


    void onPayProxy(int type);


    void onClickPay();


    void onSelectPayWay(int payWay);

    void onViewInit();

}
