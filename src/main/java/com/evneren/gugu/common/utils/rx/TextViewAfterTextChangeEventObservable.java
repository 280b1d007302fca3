/*
 * Wraps a TextView as an RxJava Observable. Each subscription creates its own Listener, which is
 * both the TextWatcher added to the view and the Disposable given to the observer, so disposing
 * the subscription removes that watcher. Only afterTextChanged emits; the other two watcher
 * callbacks do nothing.
 */
package com.evneren.gugu.common.utils.rx;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

/**
 * Emits an event after each change of the view's text. The current text is emitted once on
 * subscribe.
 */
final class TextViewAfterTextChangeEventObservable extends Observable<TextViewAfterTextChangeEvent> {
    private final TextView view;

    TextViewAfterTextChangeEventObservable(TextView view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(Observer<? super TextViewAfterTextChangeEvent> observer) {
        Listener listener = new Listener(view, observer);
        // onSubscribe comes before the watcher is added and before the first onNext, so the
        // observer holds its disposable before any event can reach it.
        observer.onSubscribe(listener);
        view.addTextChangedListener(listener);
        observer.onNext(TextViewAfterTextChangeEvent.create(view, view.getEditableText()));
    }

    private static final class Listener extends MainThreadDisposable implements TextWatcher {
        private final TextView view;
        private final Observer<? super TextViewAfterTextChangeEvent> observer;

        Listener(TextView view, Observer<? super TextViewAfterTextChangeEvent> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An edit can still arrive after dispose has been called, so this guard drops it
            // instead of passing it to an observer that has unsubscribed.
            if (!isDisposed()) {
                observer.onNext(TextViewAfterTextChangeEvent.create(view, s));
            }
        }

        @Override
        protected void onDispose() {
            // MainThreadDisposable runs this on the main thread, where it is allowed to change the
            // view's watchers.
            view.removeTextChangedListener(this);
        }
    }
}
