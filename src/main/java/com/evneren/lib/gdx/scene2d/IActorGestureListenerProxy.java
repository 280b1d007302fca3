/*
 * Receives the gesture callbacks forwarded by ActorGestureListenerProxy, each with the forwarding
 * listener as the first argument followed by the original event arguments. An implementation must
 * handle all eight methods.
 */
package com.evneren.lib.gdx.scene2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

public interface IActorGestureListenerProxy {

    void touchDown(ActorGestureListener listener, InputEvent event, float x, float y, int pointer, int button);

    void touchUp(ActorGestureListener listener, InputEvent event, float x, float y, int pointer, int button);

    void tap(ActorGestureListener listener, InputEvent event, float x, float y, int count, int button);

    /**
     * The returned value passes back through ActorGestureListenerProxy unchanged as the listener's
     * long-press result.
     */
    boolean longPress(ActorGestureListener listener, Actor actor, float x, float y);

    void fling(ActorGestureListener listener, InputEvent event, float velocityX, float velocityY, int button);

    void pan(ActorGestureListener listener, InputEvent event, float x, float y, float deltaX, float deltaY);

    void zoom(ActorGestureListener listener, InputEvent event, float initialDistance, float distance);

    /**
     * The vectors are the same objects the base listener passed, forwarded without copying.
     */
    void pinch(ActorGestureListener listener, InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2);

}
