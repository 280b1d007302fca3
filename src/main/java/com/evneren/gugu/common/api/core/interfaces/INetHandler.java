/*
 * Sends a Request and returns an ICancel; OkHttpNetHandler reads HTTP_TIMEOUT as milliseconds.
 */
package com.evneren.gugu.common.api.core.interfaces;

import com.evneren.gugu.common.api.core.Request;

/**
 * 网络处理
 */
public interface INetHandler {
    int HTTP_TIMEOUT = 7000;
    ICancel sendRequest(Request request);
}
