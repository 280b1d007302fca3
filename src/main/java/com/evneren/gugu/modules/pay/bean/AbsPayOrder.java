/*
 * Base data shared by every payment order: who pays, which product, which pay way, and a state
 * code with a message. Every new order starts in PAY_STATE_INIT, with the initial-order string
 * from resources as its message. Subclasses add their SDK fields, and some overwrite stateMsg with
 * the provider's reply message.
 */
package com.evneren.gugu.modules.pay.bean;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.ResourcesUtils;

/**
 * 抽象到订单的一些基本数据
 */

public abstract class AbsPayOrder {
    //初始化阶段，订单在点击购买时创建
    public static final int PAY_STATE_INIT = 0;

    //预支付阶段，订单已经提交到服务器，服务器上已经生成预支付订单
    public static final int PAY_STATE_PRE_PAY = 1;

    //支付中阶段，服务器上预支付订单已经生成，等待用户支付最终结果回调
    public static final int PAY_STATE_PAYING = 2;

    //支付成功阶段，支付结果回调数据在APP层面验证成功或者收到服务器支付成功通知
    public static final int PAY_STATE_PAY_SUCCESS = 3;

    //支付失败阶段，用户支付失败/取消
    public static final int PAY_STATE_PAY_FAIL = 4;

    public String uid;//支付用户

    public String pid;//支付商品ID

    public int payWay;//支付方式

    public String stateMsg;//支付订单状态信息

    public int payState;//支付订单状态

    public AbsPayOrder(String uid, String pid, int payWay) {
        this.uid = uid;
        this.pid = pid;
        this.payWay = payWay;
        this.stateMsg = ResourcesUtils.getString(R.string.msg_init_order);
        this.payState = PAY_STATE_INIT;
    }
}
