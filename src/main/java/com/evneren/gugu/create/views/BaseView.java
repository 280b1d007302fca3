/*
 * Base for the draw views: it keeps the controller that model and activity lookups are forwarded
 * to, and an EventDispatcher built in the constructor from the Enforcer singleton and this view.
 * initialize traces and then calls setupEvents. destroy removes every listener, destroys the
 * dispatcher and drops the controller, so the forwarding getters and event helpers must not be
 * used after it. The helpers print, rather than rethrow, any exception from the dispatcher.
 */
package com.evneren.gugu.create.views;

import android.app.Activity;

import au.com.fantomdigital.fantomeventj.EventDispatcher;
import au.com.fantomdigital.fantomeventj.EventListener;
import au.com.fantomdigital.fantomeventj.IBaseEvent;

import com.evneren.gugu.create.BaseHelper;
import com.evneren.gugu.create.Enforcer;
import com.evneren.gugu.create.controllers.IDrawController;
import com.evneren.gugu.create.models.IDrawModel;

import org.andengine.entity.Rect;

public class BaseView extends BaseHelper implements IDrawView {
    protected EventDispatcher _eventDispatcher;
    protected IDrawController _controller;

    public BaseView(IDrawController controller) {
        super();

        _controller = controller;

        enableEventDispatcher();
    }

    @Override
    public IDrawModel getModel() {
        // Forwards to the controller, so it needs a non-null controller, which destroy sets to
        // null.
        return _controller.getModel();
    }

    @Override
    public IDrawController getController() {
        return _controller;
    }

    @Override
    public void setController(IDrawController controller) {
        _controller = controller;
    }

    @Override
    public Activity getActivity() {
        return _controller.getActivity();
    }

    /**
     * Zero-sized defaults; DIYView overrides the game area with the canvas bounds.
     */
    public Rect getAndroidAreaRect() {
        return new Rect(0, 0, 0, 0);
    }

    public Rect getGameAreaRect() {
        return new Rect(0, 0, 0, 0);
    }

    @Override
    public void onGameManagedUpdate(float secondsElapsed) {

    }

    protected void enableEventDispatcher() {
        _eventDispatcher = new EventDispatcher(Enforcer.getInstance(), this);
    }

    @Override
    public void initialize() {
        trace("initialize()");
        setupEvents();
    }

    @Override
    public void destroy() {
        // Listeners are removed while the dispatcher still exists; only then is it destroyed and
        // nulled.
        removeEvents();

        _eventDispatcher.destroy();
        _eventDispatcher = null;

        _controller = null;
    }

    @Override
    public void setupEvents() {

    }

    @Override
    public void removeEvents() {
        // Lets removeEvents run even after destroy has nulled the dispatcher.
        if (_eventDispatcher != null) {
            _eventDispatcher.removeAllEventListener();
        }
    }

    public void reset() {

    }

    public void addEventListener(IBaseEvent event, String handler, Object dispatcher) {
        try {
            // The listener names its handler as a method on dispatcher; if it can't be resolved, a
            // NoSuchMethodException is printed and nothing is registered.
            EventListener eventListener = new EventListener(event, dispatcher, handler);
            _eventDispatcher.addEventListener(event, eventListener);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
    }

    public void removeEventListener(IBaseEvent event, String handler, Object dispatcher) {
        try {
            // A fresh listener built from the same event, dispatcher and handler is what
            // identifies the one to remove.
            EventListener eventListener = new EventListener(event, dispatcher, handler);
            _eventDispatcher.removeEventListener(event, eventListener);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
    }

    public void dispatchEvent(IBaseEvent event) {
        try {
            _eventDispatcher.dispatchEvent(event);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
