package com.evneren.lib.app.lifecycle;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.subjects.BehaviorSubject;

/**
 * Root of every fragment. The Rx lifecycle binding (bindToLifecycle, bindUntilEvent with
 * FragmentEvent) comes from RxFragment; in addition the fragment reports its steps as
 * LifecycleEvent, which MVP presenters bind to.
 */
public abstract class LifecycleFragment extends RxFragment {

    private final BehaviorSubject<LifecycleEvent> mLifecycleSubject = BehaviorSubject.create();

    /**
     * The same subject for the fragment's whole life.
     */
    @NonNull
    public final BehaviorSubject<LifecycleEvent> lifecycleSubject() {
        return mLifecycleSubject;
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLifecycleSubject.onNext(LifecycleEvent.CREATE);
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        mLifecycleSubject.onNext(LifecycleEvent.START);
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        mLifecycleSubject.onNext(LifecycleEvent.RESUME);
    }

    @CallSuper
    @Override
    public void onPause() {
        mLifecycleSubject.onNext(LifecycleEvent.PAUSE);
        super.onPause();
    }

    @CallSuper
    @Override
    public void onStop() {
        mLifecycleSubject.onNext(LifecycleEvent.STOP);
        super.onStop();
    }

    @CallSuper
    @Override
    public void onDestroy() {
        mLifecycleSubject.onNext(LifecycleEvent.DESTROY);
        super.onDestroy();
    }
}
