/*
 * Single point that chooses which INetHandler NetClient.init installs, so changing the returned
 * handler changes the transport behind NetClient.
 */
package com.evneren.gugu.common.api.core;

import com.evneren.gugu.common.api.core.interfaces.INetHandler;
import com.evneren.gugu.common.api.core.okhttp.OkHttpNetHandler;

/**
 * 网络请求处理类工厂
 */
public class NetHandlerFactory {

    /**
     * 创建一个网络请求处理类
     *
     * @return 网络请求处理类
     */
    public static INetHandler createNetHandler() {
        return OkHttpNetHandler.getInstance();
    }
}
