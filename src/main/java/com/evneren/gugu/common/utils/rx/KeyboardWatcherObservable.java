/*
 * Emits true when the soft keyboard opens and false when it closes, judged on every global layout
 * pass of the given activity root view. Subscribing emits the starting flag at once. Each
 * subscription's listener keeps its own copy of the flag, so only transitions are emitted.
 * Disposing removes the listener on the main thread.
 */
package com.evneren.gugu.common.utils.rx;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

final class KeyboardWatcherObservable extends Observable<Boolean> {
    private final View activityRootView;
    /**
     * Only the starting value; each listener copies it and tracks its own state.
     */
    private final boolean isSoftKeyboardOpened;

    KeyboardWatcherObservable(View activityRootView, boolean isSoftKeyboardOpened) {
        this.activityRootView = activityRootView;
        this.isSoftKeyboardOpened = isSoftKeyboardOpened;
    }

    @Override
    protected void subscribeActual(Observer<? super Boolean> observer) {
        final Listener listener = new Listener(activityRootView, isSoftKeyboardOpened, observer);
        observer.onSubscribe(listener);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        observer.onNext(isSoftKeyboardOpened);
    }

    private static final class Listener extends MainThreadDisposable implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View activityRootView;
        private boolean isSoftKeyboardOpened;
        private final Observer<? super Boolean> observer;

        Listener(View activityRootView, boolean isSoftKeyboardOpened, Observer<? super Boolean> observer) {
            this.activityRootView = activityRootView;
            this.isSoftKeyboardOpened = isSoftKeyboardOpened;
            this.observer = observer;
        }

        @Override
        public void onGlobalLayout() {
            if (isDisposed()) {
                return;
            }
            Rect r = new Rect();
            activityRootView.getWindowVisibleDisplayFrame(r);
            // Example: root height 1920 and a visible frame from 72 to 1000 give 1920 − 928 = 992,
            // above the 480 quarter, so the keyboard counts as open.
            int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
            if (!isSoftKeyboardOpened && heightDiff > activityRootView.getRootView().getHeight() / 4) {
                isSoftKeyboardOpened = true;
                observer.onNext(true);
            } else if (isSoftKeyboardOpened && heightDiff < activityRootView.getRootView().getHeight() / 4) {
                isSoftKeyboardOpened = false;
                observer.onNext(false);
            }
        }

        @Override
        protected void onDispose() {
            activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
