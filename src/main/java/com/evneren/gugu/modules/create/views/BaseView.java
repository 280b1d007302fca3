/*
 * Base class for drawing views. It keeps an IDrawController and reaches the model and activity
 * through it. It owns an EventDispatcher made at construction, and it forwards loading-dialog
 * calls to an optional IDialogManager. The lifecycle runs initialize, which calls the setupEvents
 * hook, and ends with destroy, which removes listeners, destroys the dispatcher and drops the
 * controller. Area rectangles, pause, resume, update and reset are empty or return zero-size
 * rectangles here, so a subclass overrides only what it needs.
 */
package com.evneren.gugu.modules.create.views;

import android.app.Activity;

import au.com.fantomdigital.fantomeventj.EventDispatcher;
import au.com.fantomdigital.fantomeventj.EventListener;
import au.com.fantomdigital.fantomeventj.IBaseEvent;

import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.modules.create.BaseHelper;
import com.evneren.gugu.modules.create.Enforcer;
import com.evneren.gugu.modules.create.controllers.IDrawController;
import com.evneren.gugu.modules.create.models.IDrawModel;

import org.andengine.entity.Rect;

public class BaseView extends BaseHelper implements IDrawView, IDialogManager {
    protected IDrawController _controller;
    protected EventDispatcher _eventDispatcher;
    private IDialogManager dialogManager;

    public BaseView(IDrawController controller) {
        super();
        this._controller = controller;
        // The dispatcher has to exist before initialize, because subclasses register listeners in
        // setupEvents through addEventListener.
        this.enableEventDispatcher();
    }

    @Override
    public IDrawModel getModel() {
        // Reads through the controller, so a controller must be set; destroy clears it.
        return this._controller.getModel();
    }

    @Override
    public IDrawController getController() {
        return this._controller;
    }

    @Override
    public void setController(IDrawController a_controller) {
        this._controller = a_controller;
    }

    public void setDialogManager(IDialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    public IDialogManager getDialogManager() {
        return dialogManager;
    }

    @Override
    public Activity getActivity() {
        return this._controller.getActivity();
    }

    public Rect getAndroidAreaRect() {
        return new Rect(0f, 0f, 0f, 0f);
    }

    /**
     * Returns a zero-size rectangle at the origin; DIYView replaces this with the real canvas
     * area.
     */
    public Rect getGameAreaRect() {
        return new Rect(0f, 0f, 0f, 0f);
    }

    /**
     * Binds a new dispatcher to the Enforcer singleton and this view, replacing any earlier one.
     */
    protected void enableEventDispatcher() {
        this._eventDispatcher = new EventDispatcher(Enforcer.getInstance(), this);
    }

    @Override
    public void initialize() {
        trace("initialize()");

        this.setupEvents();
    }

    @Override
    public void setupEvents() {

    }

    @Override
    public void removeEvents() {
        // The null check lets removeEvents run after destroy has released the dispatcher.
        if (this._eventDispatcher != null) {
            this._eventDispatcher.removeAllEventListener();
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void destroy() {
        this.removeEvents();

        // destroy event dispatcher
        this._eventDispatcher.destroy();
        // Cleared so that later removeEvents calls skip it; dropping the controller means this
        // view holds no reference to it afterwards.
        this._eventDispatcher = null;

        this._controller = null;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume(Activity activity) {
    }

    @Override
    public void onGameManagedUpdate(float pSecondsElapsed) {
    }

    public void addEventListener(IBaseEvent event, String methodName, Object target) {
        try {
            // The listener resolves methodName on target when it is built. If no such method
            // exists, the exception is printed and nothing is registered.
            EventListener listener = new EventListener(event, target, methodName);
            _eventDispatcher.addEventListener(event, listener);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void removeEventListener(IBaseEvent event, String methodName, Object target) {
        try {
            // A new listener with the same event, target and method name is built to name the one
            // to remove.
            EventListener listener = new EventListener(event, target, methodName);
            _eventDispatcher.removeEventListener(event, listener);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void dispatchEvent(IBaseEvent evt) {
        try {
            // Any exception thrown while dispatching is printed and swallowed, so the caller goes
            // on.
            _eventDispatcher.dispatchEvent(evt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showLoadingDialog() {
        // Each dialog call is forwarded only when a manager was set through setDialogManager;
        // otherwise it does nothing.
        if (this.dialogManager != null)
            this.dialogManager.showLoadingDialog();
    }

    @Override
    public void showLoadingDialog(String content, boolean cancelable) {
        if (this.dialogManager != null)
            this.dialogManager.showLoadingDialog(content, cancelable);
    }

    @Override
    public void showLoadingDialog(String content, boolean canceledOnTouchOutside, boolean cancelable) {
        if (this.dialogManager != null)
            this.dialogManager.showLoadingDialog(content, canceledOnTouchOutside, cancelable);
    }

    @Override
    public void dismissLoadingDialog() {
        if (this.dialogManager != null)
            this.dialogManager.dismissLoadingDialog();
    }

    public void reset() {
    }
}
