/*
 * Wraps an observable so that an upstream error is either passed as its message to a consumer and
 * then re-raised downstream, or, when there is no consumer, dropped so the stream just completes.
 * Both operators check the same final field, so they always take the same branch.
 */
package com.evneren.gugu.module.live.transforms;

import android.support.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Consumer;

/**
 * 出错时把错误信息交给 errorAction；没有 errorAction 时吞掉错误并直接结束。
 */
public class NeverApiErrorTransformer<T> implements ObservableTransformer<T, T> {

    @Nullable
    private final Consumer<String> errorAction;

    public NeverApiErrorTransformer() {
        this(null);
    }

    public NeverApiErrorTransformer(@Nullable Consumer<String> errorAction) {
        super();
        this.errorAction = errorAction;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream
                .doOnError(throwable -> {
                    if (errorAction != null) {
                        errorAction.accept(throwable.getMessage());
                    }
                })
                .onErrorResumeNext(throwable -> {
                    // With a consumer, downstream still gets the original error after it has been
                    // reported. Without one, downstream gets onComplete and never sees an error.
                    if (errorAction != null) {
                        return Observable.error(throwable);
                    }
                    return Observable.empty();
                });
    }
}
