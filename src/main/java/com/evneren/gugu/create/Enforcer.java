/*
 * Lazily creates one shared instance that implements the event library's LooperBinder, and its
 * bind method ignores the dispatcher it is given.
 */
package com.evneren.gugu.create;

import au.com.fantomdigital.fantomeventj.EventDispatcher;
import au.com.fantomdigital.fantomeventj.LooperBinder;

/**
 * 一个线程循环监视器
 */
public class Enforcer implements LooperBinder
{
    // singleton
    private static Enforcer _instance;
    private final static Object lock = new Object();

    /**
     * The method is synchronized on the class and also takes lock, so only one thread at a time
     * can pass the second null check and create the instance.
     */
    public synchronized static Enforcer getInstance()
    {
        if(_instance == null)
        {
            synchronized(lock)
            {
                if(_instance == null)
                {
                    Enforcer instance = new Enforcer();
                    _instance = instance;
                }
            }
        }

        return _instance;
    }


    @Override
    public void bind(EventDispatcher eventDispatcher) {

    }
}
