/*
 * Login event; creating one drops any sticky LogoutEvent from the default EventBus.
 */
package com.evneren.gugu.modules.welcome.event;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能描述: 登录事件
 */

public class LoginEvent extends ClassObserverEvent {

    public LoginEvent() {
        EventBus.getDefault().removeStickyEvent(LogoutEvent.class);
    }
}
