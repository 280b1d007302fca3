/*
 * Holds the process-wide network client, which wraps one INetHandler obtained from
 * NetHandlerFactory. init must run before getInstance, and sendRequest delegates to the handler.
 */
package com.evneren.gugu.common.api.core;

import com.evneren.gugu.common.api.core.interfaces.ICancel;
import com.evneren.gugu.common.api.core.interfaces.INetHandler;

/**
 * 网络请求客户端
 */
public class NetClient {

    private static volatile NetClient sNetClient;

    private INetHandler mNetHandler;

    public static void init() {
        if (sNetClient == null) {
            synchronized (NetClient.class) {
                if (sNetClient == null) {
                    // The handler is set on a local instance before that instance is published to
                    // the volatile field, so no thread sees a client without a handler.
                    NetClient client = new NetClient();
                    client.mNetHandler = NetHandlerFactory.createNetHandler();
                    sNetClient = client;
                }
            }
        }
    }

    public static NetClient getInstance() {
        if (sNetClient == null) {
            throw new RuntimeException("You should call NetClient.init() to init NetClient.");
        }
        return sNetClient;
    }

    private NetClient() {

    }

    public INetHandler getNetHandler() {
        return mNetHandler;
    }

    public ICancel sendRequest(Request request) {
        return mNetHandler.sendRequest(request);
    }
}
