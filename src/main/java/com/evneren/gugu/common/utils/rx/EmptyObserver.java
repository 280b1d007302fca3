package com.evneren.gugu.common.utils.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An observer that does nothing; subclasses override the callbacks they need. Errors are logged.
 */
public class EmptyObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        com.evneren.gugu.common.utils.LogUtils.e(e);
    }

    @Override
    public void onComplete() {
    }
}
