package com.evneren.gugu.modules.pay.interfaces;

import android.app.Activity;

/**
 * 支付View接口
 */

public interface IPayView {
    Activity getActivity();

    boolean isViewInit();

    /**
     * The pay way currently selected in the UI, as the same int code passed to setPayWay.
     */
    int getCurrentUIPayWay();

    void setPayViewEventListener(final IPayViewEventListener listener);

    /**
     * 设置支付方式
     *
     * @param way 支付方式
     */
    void setPayWay(int way);

    /**
     * 支付金额 (展示实际需付款)
     */
    void setPayMoney(double money);

    /**
     * 设置支付方式是否可用
     *
     * @param usable true 可用 false 不可用
     */
    void setPayWayEnable(int way, boolean usable);

    /**
     * 设置支付按钮是否可用
     *
     * @param enable true 可点击 false 不可点击
     */
    void setPayEnable(boolean enable);
}
