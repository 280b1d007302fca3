/*
 * What a presenter needs from its screen: a lifecycle event stream, a destroyed check, closing,
 * and short messages.
 */
package com.evneren.lib.app.mvp;

import com.evneren.lib.app.lifecycle.LifecycleEvent;

import io.reactivex.subjects.BehaviorSubject;

public interface MvpView {

    BehaviorSubject<LifecycleEvent> getLifecycleSubject();

    boolean isDestroyed();

    void finish();

    void toast(String msg);
}
