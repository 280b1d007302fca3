/*
 * Logout event; creating one drops any sticky LoginEvent from the default EventBus.
 */
package com.evneren.gugu.modules.welcome.event;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能描述: 注销登录事件
 */

public class LogoutEvent extends ClassObserverEvent {

    public LogoutEvent() {
        EventBus.getDefault().removeStickyEvent(LoginEvent.class);
    }
}
