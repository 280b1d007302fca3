/*
 * Holds the server host, port, device id, raw message parser and push handler given at
 * construction, and applies them to a GBIMPlatform. createIMPlatform builds a new platform and
 * attaches the handler. updateIMPlatform reattaches the handler to an existing platform and calls
 * resetServer, which reconnects only if the settings differ and the service is running.
 */
package com.evneren.gugu.data.component.im.gobelieve;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evneren.gugu.data.component.im.core.message.IMessagePushHandler;
import com.evneren.gugu.data.component.im.core.platform.AbsIMPlatformFactory;

public class GBIMPlatformFactory extends AbsIMPlatformFactory<GBIMPlatform> {
    private String host;
    private int port;
    private String deviceId;
    private GBMessageService.MessageRawParser parser;
    private IMessagePushHandler messagePushHandler;

    public GBIMPlatformFactory(
            String imHost,
            int imPort,
            String deviceId,
            GBMessageService.MessageRawParser parser,
            IMessagePushHandler messagePushHandler) {
        this.host = imHost;
        this.port = imPort;
        this.deviceId = deviceId;
        this.parser = parser;
        this.messagePushHandler = messagePushHandler;
    }

    @NonNull
    @Override
    public GBIMPlatform createIMPlatform(Context context) {
        GBIMPlatform platform = new GBIMPlatform(host, port, deviceId, parser);
        platform.setMessagePushHandler(messagePushHandler);
        return platform;
    }

    @Override
    public void updateIMPlatform(Context context, GBIMPlatform platform) {
        platform.setMessagePushHandler(messagePushHandler);
        platform.resetServer(host, port, deviceId);
    }

    @Override
    public int getIMPlatformType() {
        // Matches GBIMPlatform.getPlatformType.
        return 4;
    }
}
