package com.evneren.gugu.common.utils.login;

import com.evneren.gugu.common.utils.event.CommonEvent;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.greenrobot.eventbus.EventBus;

public class WipeCacheUtil {
    /**
     * 发送 CommonEvent 通知刷新
     */
    public static void upDateFragmentFlag() {
        // Posts to the default EventBus. The meaning of the 0 argument is left to each CommonEvent
        // subscriber.
        EventBus.getDefault().post(new CommonEvent(0));
    }

    /**
     * After a logout: drops the pictures cached for the old user.
     */
    public static void logoutCleanup() {
        Fresco.getImagePipeline().clearCaches();
    }
}
