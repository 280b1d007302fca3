/*
 * Static Rx helpers: lifecycle transformers that end a stream at a lifecycle point of an activity,
 * fragment, dialog fragment, view, dialog or any observable; a retryWhen handler for I/O errors; a
 * main-thread test; two keyboard watchers; and an after-text-change observable. The keyboard
 * helpers wrap this package's observables in throttleLast, so bursts of layout passes yield at
 * most one value per window.
 */
package com.evneren.gugu.common.utils.rx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Looper;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.v4.util.Preconditions;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.widget.BaseDialog;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class RxUtil {

    /**
     * RxLifecycle picks the closing event that pairs with the event current at subscription, for
     * example a subscription in onCreate ends at onDestroy.
     */
    public static <T> LifecycleTransformer<T> bindToLifecycle(@NonNull BaseActivity activity) {
        return RxLifecycleAndroid.bindActivity(activity.lifecycle());
    }

    public static <T> LifecycleTransformer<T> bindToLifecycle(@NonNull BaseFragment fragment) {
        return RxLifecycleAndroid.bindFragment(fragment.lifecycle());
    }

    public static <T> LifecycleTransformer<T> bindToLifecycle(@NonNull BaseDialogFragment fragment) {
        return RxLifecycleAndroid.bindFragment(fragment.lifecycle());
    }

    /**
     * Ends the stream when the view is detached from its window.
     */
    public static <T> LifecycleTransformer<T> bindToLifecycle(@NonNull View view) {
        return RxLifecycleAndroid.bindView(view);
    }

    /**
     * Delegates to the dialog and returns a plain ObservableTransformer rather than a
     * LifecycleTransformer.
     */
    public static <T> ObservableTransformer<T, T> bindToLifecycle(@NonNull BaseDialog dialog) {
        return dialog.bindToLifecycle();
    }

    /**
     * Ends the stream at the given observable's first emission.
     */
    public static <T, R> LifecycleTransformer<T> bindToLifecycle(@NonNull Observable<R> observable) {
        return RxLifecycle.bind(observable);
    }

    /**
     * Ends the stream only when the lifecycle emits exactly the given event.
     */
    public static <T> LifecycleTransformer<T> bindUntilEvent(@NonNull BaseActivity activity, @NonNull ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(activity.lifecycle(), event);
    }

    public static <T> LifecycleTransformer<T> bindUntilEvent(@NonNull BaseFragment fragment, @NonNull FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(fragment.lifecycle(), event);
    }

    public static <T> LifecycleTransformer<T> bindUntilEvent(@NonNull BaseDialogFragment fragment, @NonNull FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(fragment.lifecycle(), event);
    }

    public static <T, R> LifecycleTransformer<T> bindUntilEvent(@NonNull Observable<R> observable, R event) {
        return RxLifecycle.bindUntilEvent(observable, event);
    }

    /**
     * retryWhen handler for file and network work: an IOException is retried up to three times,
     * 1 s, 2 s and 3 s later. Any other error, or a fourth IOException, ends the stream with it.
     */
    public static Observable<Long> newIORetryHandler(@NonNull Observable<Throwable> errors) {
        // A one-element array so the anonymous function can update the count; it lives as long as
        // this errors stream.
        final int[] retries = {0};
        return errors.flatMap(new Function<Throwable, ObservableSource<Long>>() {
            @Override
            public ObservableSource<Long> apply(Throwable throwable) throws Exception {
                if (throwable instanceof IOException && retries[0] < 3) {
                    retries[0]++;
                    // First IOException waits 1 s, second 2 s, third 3 s; the timer's single
                    // emission makes retryWhen resubscribe upstream.
                    return Observable.timer(retries[0], TimeUnit.SECONDS);
                }
                // Emitting an error from the handler ends the retried stream with that same error.
                return Observable.error(throwable);
            }
        });
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static Observable<Boolean> keyboardWatcher(@NonNull Activity activity) {
        // The first child of the content frame is the activity's own layout root, so this must be
        // called after the layout is set, or the child is null.
        View activityRootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // throttleLast passes on only the latest value of each 200 ms window.
        return new KeyboardWatcherObservable(activityRootView, false).throttleLast(200, TimeUnit.MILLISECONDS);
    }

    @Deprecated
    public static Observable<Integer> keyboardHeightWatcher(@NonNull Activity activity) {
        return new KeyboardHeightObservable(activity, false).throttleLast(80, TimeUnit.MILLISECONDS);
    }

    @SuppressLint("RestrictedApi")
    @CheckResult
    @NonNull
    public static Observable<TextViewAfterTextChangeEvent> afterTextChangeEvents(@NonNull TextView view) {
        // Throws NullPointerException with this message when the view is null.
        Preconditions.checkNotNull(view, "view == null");
        return new TextViewAfterTextChangeEventObservable(view);
    }

}
