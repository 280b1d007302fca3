/*
 * Supplies one lazily created Enforcer as a LooperBinder for event dispatching, and logs each
 * getInstance call.
 */
package com.evneren.gugu.modules.create;

import au.com.fantomdigital.fantomeventj.EventDispatcher;
import au.com.fantomdigital.fantomeventj.LooperBinder;

import com.evneren.gugu.modules.create.game.CreateUtils;

public class Enforcer implements LooperBinder {

	private static Enforcer _instance;
	private static final Object lock = new Object();

    /**
     * The method-level lock already serialises callers, so the first call creates the instance and
     * every later call returns that same one.
     */
    public static synchronized Enforcer getInstance() {
		CreateUtils.trace("Enforcer", "getInstance()");
		if (_instance == null) {
			synchronized (lock) {
				if (_instance == null) {
					_instance = new Enforcer();
				}
			}
		}
		return _instance;
	}

	@Override
	public void bind(EventDispatcher eventDispatcher) {
	}
}
