/*
 * Turns an Actor's clicks into an RxJava Observable of InputEvents. Each subscription gets its own
 * ClickListener on the actor, which forwards every click to that observer until it is disposed.
 * The stream never completes or errors on its own.
 */
package com.evneren.lib.gdx.rx;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;

public class ActorClickObservable extends Observable<InputEvent> {

    private final Actor actor;

    public ActorClickObservable(Actor actor) {
        this.actor = actor;
    }

    @Override
    protected void subscribeActual(Observer<? super InputEvent> observer) {
        Listener listener = new Listener(actor, observer);
        // The observer receives the Disposable before the listener is attached, so it can dispose
        // before any click arrives.
        observer.onSubscribe(listener);
        actor.addListener(listener);
    }


    static final class Listener extends ClickListener implements Disposable {
        private final AtomicBoolean unSubscribed = new AtomicBoolean();
        private final Actor actor;
        private final Observer<? super InputEvent> observer;

        public Listener(Actor actor, Observer<? super InputEvent> observer) {
            this.actor = actor;
            this.observer = observer;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            observer.onNext(event);
        }

        @Override
        public void dispose() {
            // compareAndSet makes the listener removal run only once, even if dispose is called
            // repeatedly or from several threads.
            if (unSubscribed.compareAndSet(false, true)) {
                onDispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return unSubscribed.get();
        }

        private void onDispose() {
            actor.removeListener(this);
        }
    }
}
