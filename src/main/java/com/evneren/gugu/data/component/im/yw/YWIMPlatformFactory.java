/*
 * Builds YWIMPlatform instances from a stored app key, user-ID prefix and push handler, and
 * attaches the handler to each new platform before returning it. updateIMPlatform leaves an
 * existing platform unchanged, and the reported type equals YWIMPlatform.getPlatformType.
 */
package com.evneren.gugu.data.component.im.yw;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evneren.gugu.data.component.im.core.message.IMessagePushHandler;
import com.evneren.gugu.data.component.im.core.platform.AbsIMPlatformFactory;

public class YWIMPlatformFactory extends AbsIMPlatformFactory<YWIMPlatform> {
    private String appKey;
    private String ywUserIDPrefix;
    private IMessagePushHandler messagePushHandler;

    public YWIMPlatformFactory(String appKey, String ywUserIDPrefix, IMessagePushHandler messagePushHandler) {
        this.appKey = appKey;
        this.ywUserIDPrefix = ywUserIDPrefix;
        this.messagePushHandler = messagePushHandler;
    }

    @Override
    public void updateIMPlatform(Context context, YWIMPlatform platform) {
    }

    @Override
    @NonNull
    public YWIMPlatform createIMPlatform(Context context) {
        // Each call builds a new platform, and its constructor overwrites the static key and
        // prefix that all instances share.
        YWIMPlatform platform = new YWIMPlatform(appKey, ywUserIDPrefix);
        platform.setMessagePushHandler(messagePushHandler);
        return platform;
    }

    @Override
    public int getIMPlatformType() {
        return 2;
    }
}
