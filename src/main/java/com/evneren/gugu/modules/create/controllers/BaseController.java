/*
 * Ties an Activity, a view and a model together and forwards lifecycle calls to them. The
 * constructor creates the event dispatcher at once, so listeners can be added before initialize.
 * initialize starts the view and then calls the setupEvents hook. destroy reverses this by
 * removing listeners, destroying the dispatcher, then the view and the model, and clearing every
 * reference. Listeners are registered by event, method name and scope object, and dispatchEvent
 * sends events through that same dispatcher.
 */
package com.evneren.gugu.modules.create.controllers;

import android.app.Activity;
import android.view.KeyEvent;

import au.com.fantomdigital.fantomeventj.EventDispatcher;
import au.com.fantomdigital.fantomeventj.EventListener;
import au.com.fantomdigital.fantomeventj.IBaseEvent;

import com.evneren.gugu.modules.create.BaseHelper;
import com.evneren.gugu.modules.create.Enforcer;
import com.evneren.gugu.modules.create.models.IDrawModel;
import com.evneren.gugu.modules.create.views.IDrawView;

public class BaseController extends BaseHelper implements IDrawController {

    // 基础状态
    // 当前 ACTIVITY
    protected Activity _activity;

    // Event Dispatcher
    protected EventDispatcher _eventDispatcher;

    // 当前 VIEW
    protected IDrawView _view;

    // 当前 MODEL
    protected IDrawModel _model;

    // 构造函数
    public BaseController(Activity activity) {
        _activity = activity;

        enableEventDispatcher();
    }

    // 获取当前 VIEW
    @Override
    public IDrawView getView() {
        return _view;
    }

    // 设置当前 VIEW
    @Override
    public void setView(IDrawView view) {
        _view = view;
    }

    // 获取当前 MODEL
    @Override
    public IDrawModel getModel() {
        return _model;
    }

    /**
     * Empty by default; subclasses override it to clear their own state.
     */
    @Override
    public void reset() {

    }

    // 设置当前 MODEL
    @Override
    public void setModel(IDrawModel model) {
        _model = model;
    }

    // 获取当前 ACTIVITY
    @Override
    public Activity getActivity() {
        return _activity;
    }

    // 暂停
    @Override
    public void pause() {
        if (_view != null) {
            // Both pause and resume do nothing until a view has been set.
            _view.pause();
        }
    }

    // 恢复
    @Override
    public void resume(Activity activity) {
        if (_view != null) {
            _view.resume(activity);
        }
    }

    // 开启事件分发器
    protected void enableEventDispatcher() {
        _eventDispatcher = new EventDispatcher(Enforcer.getInstance(), this);
    }

    // 初始化
    @Override
    public void initialize() {
        trace("initialize()");

        if (_view != null) {
            _view.initialize();
        }

        // Runs after the view is initialized, so handlers set up here can rely on it.
        setupEvents();
    }

    // 设置事件
    @Override
    public void setupEvents() {

    }

    // 删除事件
    @Override
    public void removeEvents() {
        if (_eventDispatcher != null) {
            _eventDispatcher.removeAllEventListener();
        }
    }

    // 销毁
    @Override
    public void destroy() {
        trace("destroy()");

        removeEvents();

        // Listeners are removed before the dispatcher is destroyed; the field is then null, so
        // destroy is the controller's final call.
        _eventDispatcher.destroy();
        _eventDispatcher = null;

        if (_view != null) {
            _view.destroy();
        }
        _view = null;

        if (_model != null) {
            _model.destroy();
        }
        _model = null;

        // With the activity cleared, runOnUIThread does nothing.
        _activity = null;
    }

    // 在 UI 线程下运行
    public void runOnUIThread(Runnable runnable) {
        trace("runOnUIThread()");
        if (_activity != null) {
            _activity.runOnUiThread(runnable);
        }
    }

    // EVENT 处理
    // 添加事件
    @Override
    public void addEventListener(IBaseEvent event, String method,
                                 Object scope) {
        // If building the listener throws NoSuchMethodException, the stack trace is printed and
        // nothing is registered.
        try {
            EventListener listener = new EventListener(event, scope,
                    method);
            _eventDispatcher.addEventListener(event, listener);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    // 删除事件
    @Override
    public void removeEventListener(IBaseEvent event, String method,
                                    Object scope) {
        try {
            // A new listener from the same event, scope and method identifies the one to remove; a
            // NoSuchMethodException is printed and nothing is removed.
            EventListener listener = new EventListener(event, scope,
                    method);
            _eventDispatcher.removeEventListener(event, listener);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void dispatchEvent(IBaseEvent event) {
        // Any exception raised while dispatching is printed rather than passed to the caller.
        try {
            _eventDispatcher.dispatchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 按键事件
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning false reports the key as not handled; subclasses override this to consume
        // keys.
        return false;
    }

    // 按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
