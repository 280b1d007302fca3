/*
 * Defines the contract an IM backend fulfils behind a numeric type code. A backend is started and
 * stopped with an Android Context, signs a user in and out through Observables, reports
 * server-state changes to registered listeners, and hands out its message, conversation and
 * contact services plus a local cache.
 */
package com.evneren.gugu.data.component.im.core.platform;

import android.content.Context;
import android.support.annotation.IntDef;

import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.cache.IMCache;
import com.evneren.gugu.data.component.im.core.contact.IMContactService;
import com.evneren.gugu.data.component.im.core.conversation.IMConversationService;
import com.evneren.gugu.data.component.im.core.message.IMMessageService;
import com.evneren.gugu.data.component.im.core.message.IMessagePushHandler;

import io.reactivex.Observable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IMPlatform {
    int IM_PLATFORM_NONE = 0;
    int IM_PLATFORM_EASE = 1;
    int IM_PLATFORM_YW = 2;
    int IM_PLATFORM_GB = 4;

    /**
     * SOURCE retention keeps this annotation out of the class file; it only lets lint check that
     * an annotated int is one of the four constants above.
     */
    @IntDef(value = {
            IM_PLATFORM_NONE,
            IM_PLATFORM_EASE,
            IM_PLATFORM_YW,
            IM_PLATFORM_GB,
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface IMPlatformType {

    }

    int getPlatformType();

    String getCurrentUserID(); // 获取当前登录用户的IMUserID

    boolean isLogin(); // 判断当前平台是否已登录到IM server

    boolean start(Context context);

    boolean stop(Context context);

    Observable<String> login(String userID);

    Observable<Boolean> logout();

    void addIMServerStateListener(IM.OnIMServerStateListener listener);

    void removeIMServerStateListener(IM.OnIMServerStateListener listener);

    void setMessagePushHandler(IMessagePushHandler handler);

    IMessagePushHandler getMessagePushHandler();

    IMMessageService getIMMessageService();

    IMConversationService getIMConversationService();

    IMContactService getIMContactService();

    IMCache getIMCache();
}
