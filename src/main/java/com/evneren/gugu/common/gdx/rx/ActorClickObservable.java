/*
 * Turns clicks on a scene2d Actor into an RxJava Observable of InputEvent. Each subscription
 * builds its own ClickListener, which also serves as that subscriber's Disposable. Each click is
 * passed to onNext. Disposing removes the listener from the actor.
 */
package com.evneren.gugu.common.gdx.rx;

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
        // The observer gets its Disposable before the listener is attached, so it can cancel
        // before any click reaches it.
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
            // compareAndSet lets removeListener run at most once, even when dispose is called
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
