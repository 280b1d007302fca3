/*
 * Order for proxy WeChat payment: pay way 3 plus four public proxy fields that stay null until a
 * caller sets them.
 */
package com.evneren.gugu.modules.pay.bean;

/**
 * 微信代理支付
 */

public class WeChatPayProxyOrder extends AbsPayOrder {

    public String proxyPayTitle;

    public String proxyPayText;

    public String proxyPayImage;

    public String proxyPayUrl;

    public WeChatPayProxyOrder(String uid, String pid) {
        super(uid, pid, 3);
    }
}
