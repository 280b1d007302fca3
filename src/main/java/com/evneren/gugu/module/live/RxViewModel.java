/*
 * Gives ViewModel subclasses one transformer for every Rx stream type that cuts those streams off
 * when the ViewModel is cleared. bindLifecycle wraps a single shared PublishSubject, and onCleared
 * emits true on it; each stream composed with the transformer ends on that signal. A stream
 * subscribed after onCleared is not cut, because a PublishSubject does not replay the earlier
 * emission.
 */
package com.evneren.gugu.module.live;

import android.arch.lifecycle.ViewModel;
import android.support.annotation.CallSuper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.CancellationException;

import org.reactivestreams.Publisher;

public class RxViewModel extends ViewModel {

    /**
     * Shared by every transformer that bindLifecycle returns, so one onNext here reaches all bound
     * streams at once.
     */
    private final PublishSubject<Boolean> clearSubject = PublishSubject.create();

    protected <T> LifecycleTransformer<T> bindLifecycle() {
        return new LifecycleTransformer<>(clearSubject);
    }

    /**
     * A subclass that overrides this must call super, or the clear signal is never emitted and
     * bound streams keep running.
     */
    @CallSuper
    @Override
    protected void onCleared() {
        super.onCleared();
        clearSubject.onNext(true);
    }

    private class LifecycleTransformer<T>
        implements ObservableTransformer<T, T>,
                   FlowableTransformer<T, T>,
                   SingleTransformer<T, T>,
                   MaybeTransformer<T, T>,
                   CompletableTransformer {

        final Observable<?> observable;

        /**
         * equals and hashCode rest on this observable, so two transformers from the same ViewModel
         * compare equal.
         */
        LifecycleTransformer(Observable<?> observable) {
            this.observable = observable;
        }

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            return upstream.takeUntil(observable);
        }

        @Override
        public Publisher<T> apply(Flowable<T> upstream) {
            // LATEST keeps only the newest clear signal if the downstream has not requested one
            // yet.
            return upstream.takeUntil(observable.toFlowable(BackpressureStrategy.LATEST));
        }

        @Override
        public SingleSource<T> apply(Single<T> upstream) {
            // For a Single, takeUntil signals a CancellationException when the other source fires
            // first, so a bound Single fails on clear instead of ending quietly.
            return upstream.takeUntil(observable.firstOrError());
        }

        @Override
        public MaybeSource<T> apply(Maybe<T> upstream) {
            // A Maybe cut off by the clear signal just completes empty.
            return upstream.takeUntil(observable.firstElement());
        }

        @Override
        public CompletableSource apply(Completable upstream) {
            // Races the upstream against a source that errors with CancellationException on the
            // first clear signal; whichever terminates first wins, so a Completable still running
            // at clear ends with that error.
            return Completable.ambArray(
                upstream,
                observable.flatMapCompletable(o -> Completable.error(new CancellationException()))
            );
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            LifecycleTransformer<?> that = (LifecycleTransformer<?>) o;
            return observable.equals(that.observable);
        }

        @Override
        public int hashCode() {
            return observable.hashCode();
        }
    }
}
