/*
 * Static factories for the two transformers. pipeApiErrorsTo pushes each error message into the
 * given subject and still lets the error propagate. neverApiError turns any error into an empty
 * completion.
 */
package com.evneren.gugu.module.live.transforms;

import android.support.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class Transforms {

    public static <S, T> TakeWhenTransformer<S, T> takeWhen(@NonNull Observable<T> when) {
        return new TakeWhenTransformer<>(when);
    }

    public static <T> NeverApiErrorTransformer<T> pipeApiErrorsTo(@NonNull PublishSubject<String> subject) {
        return new NeverApiErrorTransformer<>(subject::onNext);
    }

    public static <T> NeverApiErrorTransformer<T> neverApiError() {
        return new NeverApiErrorTransformer<>();
    }
}
