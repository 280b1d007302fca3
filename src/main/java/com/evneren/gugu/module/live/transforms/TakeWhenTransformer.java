/*
 * Emits the latest upstream value each time the trigger observable emits. Trigger emissions that
 * arrive before upstream has produced any value are dropped, and the result completes when the
 * trigger completes rather than when upstream does.
 */
package com.evneren.gugu.module.live.transforms;

import android.support.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class TakeWhenTransformer<S, T> implements ObservableTransformer<S, S> {

    @NonNull
    private final Observable<T> when;

    public TakeWhenTransformer(@NonNull Observable<T> when) {
        super();
        this.when = when;
    }

    @Override
    public ObservableSource<S> apply(Observable<S> upstream) {
        return when.withLatestFrom(upstream, (ignore, value) -> value);
    }
}
