/*
 * Contract for the create-screen controllers: lifecycle (initialize, reset, pause, resume,
 * destroy), model and view access, key handling, and listener registration by handler name.
 */
package com.evneren.gugu.create.controllers;

import android.app.Activity;
import android.view.KeyEvent;

import au.com.fantomdigital.fantomeventj.IBaseEvent;

import com.evneren.gugu.create.models.IDrawModel;
import com.evneren.gugu.create.views.IDrawView;

public interface IDrawController {

    public void initialize();

    public void destroy();

    public void reset();

    public void addEventListener(IBaseEvent event, String eventHandlerName, Object thisObj);

    public void removeEventListener(IBaseEvent event, String eventHandlerName, Object thisObj);

    /**
     * Implementations return true when they consume the key; BaseController returns false for both
     * up and down.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event);

    public boolean onKeyDown(int keyCode, KeyEvent event);

    public IDrawModel getModel();

    public IDrawView getView();

    public Activity getActivity();

    public void setView(IDrawView pView);

    public void setModel(IDrawModel pModel);

    public void removeEvents();

    public void setupEvents();

    public void pause();

    public void resume(Activity activity);
}
