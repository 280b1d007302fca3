/*
 * Sets the contract for controllers: access to the activity, view and model, a lifecycle of
 * initialize, pause, resume, reset and destroy, listener registration by event, method name and
 * scope, and key handling.
 */
package com.evneren.gugu.modules.create.controllers;

import android.app.Activity;
import android.view.KeyEvent;

import au.com.fantomdigital.fantomeventj.IBaseEvent;

import com.evneren.gugu.modules.create.models.IDrawModel;
import com.evneren.gugu.modules.create.views.IDrawView;

/**
 * BaseController implements it, starting the view in initialize and tearing down the view and
 * model in destroy.
 */
public interface IDrawController {

    // 获取 ACTIVITY
    public Activity getActivity();

    // 获取 VIEW
    public IDrawView getView();

    // 设置 VIEW
    public void setView(IDrawView view);

    // 获取 MODEL
    public IDrawModel getModel();

    // 设置 MODEL
    public void setModel(IDrawModel model);

    // 重置
    public void reset();

    // 初始化
    public void initialize();

    // 暂停
    public void pause();

    // 恢复
    public void resume(Activity activity);

    // 设置事件
    public void setupEvents();

    // 删除事件
    public void removeEvents();

    // 销毁
    public void destroy();

    // 添加事件
    public void addEventListener(IBaseEvent event, String method, Object scope);

    // 删除事件
    public void removeEventListener(IBaseEvent event, String method, Object scope);

    // 按键事件
    public boolean onKeyDown(int keyCode, KeyEvent event);

    // 按键事件
    public boolean onKeyUp(int keyCode, KeyEvent event);
}
