/*
 * Base for the create-screen controllers, holding the activity, an optional view and model, and an
 * event dispatcher created in the constructor. initialize starts the view and then calls
 * setupEvents, the hook subclasses override to attach their listeners. destroy detaches them
 * through removeEvents, tears down the dispatcher, view and model, and clears every reference.
 * Listeners are registered by handler method name, and events are sent through dispatchEvent.
 */
package com.evneren.gugu.create.controllers;

import android.app.Activity;
import android.view.KeyEvent;

import au.com.fantomdigital.fantomeventj.EventDispatcher;
import au.com.fantomdigital.fantomeventj.EventListener;
import au.com.fantomdigital.fantomeventj.IBaseEvent;

import com.evneren.gugu.create.BaseHelper;
import com.evneren.gugu.create.Enforcer;
import com.evneren.gugu.create.models.IDrawModel;
import com.evneren.gugu.create.views.IDrawView;

public class BaseController extends BaseHelper implements IDrawController {

    // Protected
    protected Activity _activity;
    protected IDrawView _view;
    protected IDrawModel _model;
    protected EventDispatcher _eventDispatcher;

    public BaseController(Activity activity) {
        _activity = activity;

        // Called from the constructor, so an override runs before any subclass field initializers
        // or constructor body.
        enableEventDispatcher();
    }

    public IDrawView getView() {
        return _view;
    }

    public void setView(IDrawView view) {
        _view = view;
    }

    public IDrawModel getModel() {
        return _model;
    }

    public void setModel(IDrawModel model) {
        _model = model;
    }

    public Activity getActivity() {
        return _activity;
    }

    public void pause() {

    }

    public void resume(Activity activity) {

    }

    public void reset() {

    }

    /**
     * Passes the shared Enforcer instance and this controller to the dispatcher.
     */
    protected void enableEventDispatcher() {
        _eventDispatcher = new EventDispatcher(Enforcer.getInstance(), this);
    }

    @Override
    public void initialize() {
        trace("initialize()");

        if(_view != null) {
            _view.initialize();
        }

        // Events are attached only after the view has been initialized.
        setupEvents();
    }

    public void setupEvents() {

    }

    public void removeEvents() {
        if(_eventDispatcher != null) {
            _eventDispatcher.removeAllEventListener();
        }
    }

    @Override
    public void destroy() {
        trace("destroy()");

        // removeEvents is virtual, so subclass overrides detach their own click listeners here
        // before the dispatcher is destroyed.
        removeEvents();

        _eventDispatcher.destroy();
        _eventDispatcher = null;

        if(_view != null) {
            _view.destroy();
        }
        _view = null;

        if(_model != null) {
            _model.destroy();
        }
        _model = null;
        _activity = null;
    }

    public void runOnUIThread(Runnable pRunnable) {
        trace("runOnUIThread()");

        if(_activity != null) {
            _activity.runOnUiThread(pRunnable);
        }
    }

    public void addEventListener(IBaseEvent event, String eventHandlerName, Object thisObj) {
        try {
            // The listener looks up the handler by name on thisObj; if no such method exists, the
            // exception is printed and nothing is registered.
            EventListener eventListener =  new EventListener(event, thisObj, eventHandlerName);
            _eventDispatcher.addEventListener(event, eventListener);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void removeEventListener(IBaseEvent event, String eventHandlerName, Object thisObj) {
        try {
            // A fresh listener is built from the same event, object and name to identify the one
            // to remove.
            EventListener eventListener =  new EventListener(event, thisObj, eventHandlerName);
            _eventDispatcher.removeEventListener(event, eventListener);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void dispatchEvent(IBaseEvent event) {
        try {
            _eventDispatcher.dispatchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
