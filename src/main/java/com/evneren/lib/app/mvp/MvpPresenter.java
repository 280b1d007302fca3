/*
 * Base presenter holding its view and the view's lifecycle subject. It gives subclasses
 * transformers that end Rx streams on a chosen lifecycle event, and empty hooks to override.
 */
package com.evneren.lib.app.mvp;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.lib.app.lifecycle.LifecycleEvent;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;

import io.reactivex.subjects.BehaviorSubject;

public abstract class MvpPresenter<V extends MvpView> {
    private V mView;
    private final BehaviorSubject<LifecycleEvent> mLifecycleSubject;

    public MvpPresenter(@NonNull V view) {
        mView = view;
        // Read once here, so the view must already hold its lifecycle subject when the presenter
        // is built.
        mLifecycleSubject = mView.getLifecycleSubject();
    }

    @CheckResult @NonNull
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull LifecycleEvent event) {
        return RxLifecycle.bindUntilEvent(mLifecycleSubject, event);
    }

    @CheckResult @NonNull
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return bindUntilEvent(LifecycleEvent.DESTROY);
    }

    public final V getView() {
        return mView;
    }

    public void onCreate(@Nullable Bundle savedState, @Nullable Bundle persistentState) {

    }

    @CallSuper
    public void onRestoreState(@NonNull Bundle savedState) {

    }

    @CallSuper
    public void onSaveState(@NonNull Bundle savedState) {

    }

    @CallSuper
    public void onReady(@Nullable Bundle savedState) {

    }

    @CallSuper
    public void subscribe() {

    }

    @CallSuper
    public void unSubscribe() {

    }
}
