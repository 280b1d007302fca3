package com.evneren.lib.app;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.evneren.lib.app.lifecycle.LifecycleEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.subjects.BehaviorSubject;

/**
 * Root of every screen. The Rx lifecycle binding (bindToLifecycle, bindUntilEvent) comes from
 * RxAppCompatActivity; in addition the activity reports its steps as LifecycleEvent, which MVP
 * presenters bind to.
 */
public abstract class AbsActivity extends RxAppCompatActivity {

    private final BehaviorSubject<LifecycleEvent> mLifecycleSubject = BehaviorSubject.create();

    /**
     * The same subject for the activity's whole life.
     */
    @NonNull
    public final BehaviorSubject<LifecycleEvent> lifecycleSubject() {
        return mLifecycleSubject;
    }

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLifecycleSubject.onNext(LifecycleEvent.CREATE);
    }

    @CallSuper
    @Override
    protected void onStart() {
        super.onStart();
        mLifecycleSubject.onNext(LifecycleEvent.START);
    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        mLifecycleSubject.onNext(LifecycleEvent.RESUME);
    }

    @CallSuper
    @Override
    protected void onPause() {
        // Sent before the activity pauses, so bound streams stop first.
        mLifecycleSubject.onNext(LifecycleEvent.PAUSE);
        super.onPause();
    }

    @CallSuper
    @Override
    protected void onStop() {
        mLifecycleSubject.onNext(LifecycleEvent.STOP);
        super.onStop();
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        mLifecycleSubject.onNext(LifecycleEvent.DESTROY);
        super.onDestroy();
    }
}
