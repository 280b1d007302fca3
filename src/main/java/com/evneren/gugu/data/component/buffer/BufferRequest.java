/*
 * Lets concurrent subscribers with the same parameters share one underlying request. Each call
 * joins its params into an id, and the first subscriber for an id with no request in flight starts
 * makeRequest. Results of every real request go into one shared PublishSubject as (id, value)
 * pairs, where the value is data, a Throwable or the completion marker, and each subscriber keeps
 * only the pairs for its own id. The status and disposable maps are keyed by id and guarded by a
 * lock on the class object, which all instances share.
 */
package com.evneren.gugu.data.component.buffer;

import android.util.Pair;

import com.evneren.lib.core.common.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.Map;

public abstract class BufferRequest<DATA> {

    /**
     * Pushed as a pair value to mark that the real request for an id completed; it is compared by
     * identity.
     */
    private static final Object FLAG_ON_COMPLETE = new Object();

    /**
     * The subject is never terminated: errors and completion travel as ordinary pair items, so one
     * id failing or finishing does not end the streams of other ids. A subscriber that joins late
     * receives only the pairs pushed after it subscribes.
     */
    private final Subject<Object> subject;
    /**
     * True while a real request for the id is in flight; an absent or false entry lets the next
     * subscriber start one.
     */
    private Map<String, Boolean> requestStatus;
    private Map<String, Disposable> requestDisposable;

    public BufferRequest() {
        subject = PublishSubject.create();
        requestStatus = new HashMap<>();
        requestDisposable = new HashMap<>();
    }

    public final Observable<DATA> request(final Object... params) {
        final String requestId = buildRequestId(params);
        // The subject is merged in ahead of the empty source, so this subscriber is registered on
        // it before doOnSubscribe can start the real request, and it receives whatever that
        // request pushes.
        return subject.mergeWith(Observable.empty().doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                // 订阅时立即进行真实请求
                synchronized (BufferRequest.class) {
                    if (checkRealRequests(requestId)) {
                        setRealRequestStatus(requestId, true);
                        doRealRequest(params);
                    }
                }
            }
        })).filter(new Predicate<Object>() {
            @Override
            public boolean test(Object o) {
                Pair pair = (Pair) o;
                return requestId.equals(pair.first);
            }
        }).takeUntil(new Predicate<Object>() {
            @Override
            public boolean test(Object o) {
                Pair pair = (Pair) o;
                return pair.second == FLAG_ON_COMPLETE;
            }
        }).flatMap(new Function<Object, ObservableSource<DATA>>() {
            @Override
            public ObservableSource<DATA> apply(Object o) {
                Pair pair = (Pair) o;
                // A Throwable pair becomes an error for every subscriber of this id and ends its
                // stream here.
                if (pair.second instanceof Throwable) {
                    return Observable.error((Throwable) pair.second);
                }
                if (pair.second == FLAG_ON_COMPLETE) {
                    return Observable.empty();
                }
                return Observable.just((DATA) pair.second);
            }
        }).doFinally(new Action() {
            @Override
            public void run() {
                // 当没有观察者时取消真实请求
                synchronized (BufferRequest.class) {
                    if (!subject.hasObservers()) {
                        Disposable disposable = requestDisposable.get(requestId);
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                        }
                        requestDisposable.remove(requestId);
                        requestStatus.remove(requestId);
                    }
                }
            }
        });
    }

    /**
     * 真实请求
     *
     * @param params 参数
     */
    private void doRealRequest(final Object... params) {
        final String requestId = buildRequestId(params);
        // makeRequest is subscribed while the caller holds the class-level lock. Its doFinally
        // clears the in-flight flag on completion, error or disposal, so a later subscriber can
        // start a fresh request.
        Disposable disposable = makeRequest(params).doFinally(new Action() {
            @Override
            public void run() {
                synchronized (BufferRequest.class) {
                    // 更新真实请求状态为false
                    setRealRequestStatus(requestId, false);
                }
            }
        }).subscribe(new Consumer<DATA>() {
            @Override
            public void accept(DATA data) {
                // 真实请求到达分发buffer
                subject.onNext(new Pair<>(requestId, data));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // 真实请求到达分发buffer
                subject.onNext(new Pair<>(requestId, throwable));
            }
        }, new Action() {
            @Override
            public void run() {
                // 真实请求到达分发buffer
                subject.onNext(new Pair<>(requestId, FLAG_ON_COMPLETE));
            }
        });
        // Kept so that the cleanup in request can dispose the transfer once no observers remain.
        requestDisposable.put(requestId, disposable);
    }

    /**
     * 执行真实请求
     *
     * @param params 请求参数
     */
    protected abstract Observable<DATA> makeRequest(Object... params);

    /**
     * 检查是否能够进行真实请求
     */
    private boolean checkRealRequests(String requestId) {
        Boolean status = requestStatus.get(requestId);
        // A missing or false status allows a real request; only an explicit true blocks one.
        return !(status != null && status);
    }

    /**
     * 设置请求状态
     *
     * @param requestId    requestId
     * @param requestState 请求状态
     */
    private void setRealRequestStatus(String requestId, boolean requestState) {
        requestStatus.put(requestId, requestState);
    }

    /**
     * 生成请求Id
     *
     * @param originValues 原始值
     */
    private static String buildRequestId(Object... originValues) {
        return StringUtils.join(originValues, "_");
    }
}
