/*
 * Tracks which subscriber classes have taken a sticky event. Each registered class starts
 * unconsumed, and isEventConsume lets it claim the event once. When every registered class has
 * claimed it, the event removes itself from the default EventBus.
 */
package com.evneren.gugu.modules.welcome.event;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能描述: 事件观察者
 * <p>
 * 用这个事件简单的实现多对一和一对多的类型事件机制
 */

public class ClassObserverEvent {

    /**
     * Maps each registered class to whether it has consumed this event yet.
     */
    private ConcurrentMap<Class, Boolean> observerMap = new ConcurrentHashMap<>();

    public ClassObserverEvent() {
        observerMap.clear();
    }

    /**
     * 添加事件观察者
     */
    public void addClassObserver(Class classObserver) {
        observerMap.put(classObserver, false);
    }

    /**
     * 移除事件观察者
     */
    public void removeClassObserver(Class classObserver) {
        observerMap.remove(classObserver);
    }

    /**
     * 判断一个事件的消费情况
     */
    public boolean isEventConsume(Object subscription) {
        // Uses the exact runtime class, so a subclass of a registered class is not matched.
        return isEventConsume(subscription.getClass());
    }

    /**
     * 根据class类型判断事件的消费情况
     */
    public boolean isEventConsume(Class clazz) {
        Boolean isConsume = observerMap.get(clazz);
        // Unregistered classes and ones that already consumed get false; only the first call per
        // class gets true.
        if (isConsume != null && !isConsume) {
            observerMap.put(clazz, true);
            checkEvent();
            return true;
        }
        return false;
    }

    // Removes the sticky event once every observer has consumed it
    private void checkEvent() {
        boolean needRemove = true;
        for (Boolean value : observerMap.values()) {
            if (!value) {
                needRemove = false;
                break;
            }
        }
        if (needRemove) {
            EventBus.getDefault().removeStickyEvent(this);
        }
    }
}
