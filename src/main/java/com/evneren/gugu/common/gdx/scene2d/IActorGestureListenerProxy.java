/*
 * Declares the gesture callbacks of ActorGestureListener as an interface. Each callback receives
 * the originating listener as its first argument, so one implementation can serve several
 * listeners and tell them apart.
 */
package com.evneren.gugu.common.gdx.scene2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

public interface IActorGestureListenerProxy {
    void tap(ActorGestureListener actorGestureListener, InputEvent event, float x, float y, int count, int button);

    /**
     * Returns a boolean like ActorGestureListener.longPress, which tells the gesture detector
     * whether the long press was handled.
     */
    boolean longPress(ActorGestureListener actorGestureListener, Actor actor, float x, float y);

    void fling(ActorGestureListener actorGestureListener, InputEvent event, float velocityX, float velocityY, int button);

    void pan(ActorGestureListener actorGestureListener, InputEvent event, float x, float y, float deltaX, float deltaY);

    void zoom(ActorGestureListener actorGestureListener, InputEvent event, float initialDistance, float distance);

    /**
     * Gives the starting and current positions of both pointers, so a pinch can be measured
     * against where it began.
     */
    void pinch(ActorGestureListener actorGestureListener, InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2);

    void touchDown(ActorGestureListener actorGestureListener, InputEvent event, float x, float y, int pointer, int button);

    void touchUp(ActorGestureListener actorGestureListener, InputEvent event, float x, float y, int pointer, int button);
}
