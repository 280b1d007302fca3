/*
 * Adapts libGDX's ActorGestureListener to a callback interface. Each gesture override forwards its
 * arguments unchanged to the IActorGestureListenerProxy given at construction. It adds this
 * listener as the first argument so the receiver can reach the listener's own state. No gesture
 * logic lives here; the proxy decides everything.
 */
package com.evneren.lib.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

public class ActorGestureListenerProxy extends ActorGestureListener {

    /**
     * Set only by a constructor and never reassigned in this class, so it must be non-null before
     * any gesture event arrives.
     */
    private IActorGestureListenerProxy proxy;

    public ActorGestureListenerProxy(@NonNull IActorGestureListenerProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Passes the tap square size, tap count interval, long-press duration and fling delay to the
     * base detector; the single-argument constructor keeps the base defaults.
     */
    public ActorGestureListenerProxy(float halfTapSquareSize, float tapCountInterval, float longPressDuration, float maxFlingDelay, @NonNull IActorGestureListenerProxy proxy) {
        super(halfTapSquareSize, tapCountInterval, longPressDuration, maxFlingDelay);
        this.proxy = proxy;
    }

    @Override
    public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
        proxy.touchDown(this, event, x, y, pointer, button);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        proxy.touchUp(this, event, x, y, pointer, button);
    }

    @Override
    public void tap(InputEvent event, float x, float y, int count, int button) {
        proxy.tap(this, event, x, y, count, button);
    }

    @Override
    public boolean longPress(Actor actor, float x, float y) {
        // The proxy's boolean becomes the listener's long-press result unchanged.
        return proxy.longPress(this, actor, x, y);
    }

    @Override
    public void fling(InputEvent event, float velocityX, float velocityY, int button) {
        proxy.fling(this, event, velocityX, velocityY, button);
    }

    @Override
    public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
        proxy.pan(this, event, x, y, deltaX, deltaY);
    }

    @Override
    public void zoom(InputEvent event, float initialDistance, float distance) {
        proxy.zoom(this, event, initialDistance, distance);
    }

    @Override
    public void pinch(InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        proxy.pinch(this, event, initialPointer1, initialPointer2, pointer1, pointer2);
    }

}
