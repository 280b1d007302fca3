/*
 * A bottom-sheet dialog that publishes its own lifecycle events to RxJava streams, so that
 * subscriptions can end with it. Its callbacks push CREATE, START and RESUME, PAUSE and STOP, then
 * DESTROY on dismiss into one BehaviorSubject, which the bind methods use to complete streams.
 */
package com.evneren.gugu.common.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.lib.app.lifecycle.LifecycleEvent;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class RxBottomSheetDialog extends BottomSheetDialog {

    /**
     * A BehaviorSubject replays the latest event to each new subscriber, so a binding made after
     * onStart still sees the current state.
     */
    private final BehaviorSubject<LifecycleEvent> lifecycleSubject = BehaviorSubject.create();

    public RxBottomSheetDialog(@NonNull Context context) {
        super(context, R.style.TranslucentDialog);
    }

    public RxBottomSheetDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
    }

    @NonNull
    @CheckResult
    public final Observable<LifecycleEvent> lifecycle() {
        // hide exposes a read-only view, so callers cannot emit events into the subject.
        return lifecycleSubject.hide();
    }

    @NonNull
    @CheckResult
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull LifecycleEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @NonNull
    @CheckResult
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // Streams bound here complete on STOP, which onStop emits, not on dismiss.
        return bindUntilEvent(LifecycleEvent.STOP);
    }

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(LifecycleEvent.CREATE);
    }

    @CallSuper
    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(LifecycleEvent.START);
        // RESUME is sent right after START, and onStop sends PAUSE before STOP, keeping the usual
        // event order.
        lifecycleSubject.onNext(LifecycleEvent.RESUME);
    }

    @CallSuper
    @Override
    protected void onStop() {
        super.onStop();
        lifecycleSubject.onNext(LifecycleEvent.PAUSE);
        lifecycleSubject.onNext(LifecycleEvent.STOP);
    }

    @CallSuper
    @Override
    public void dismiss() {
        super.dismiss();
        lifecycleSubject.onNext(LifecycleEvent.DESTROY);
    }

    @Nullable
    public BottomSheetBehavior getBehavior() {
        // The sheet container and its layout params can be absent, giving null, and the behavior
        // is cast without checking its type.
        FrameLayout bottomSheet = findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null) {
            return null;
        }
        CoordinatorLayout.LayoutParams params = ((CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams());
        if (params == null) {
            return null;
        }
        return (BottomSheetBehavior) params.getBehavior();
    }
}
