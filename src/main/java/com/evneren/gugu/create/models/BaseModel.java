/*
 * Base for the drawing models: it holds the controller it is given, reports every model as valid
 * by default and reaches the Android Activity through that controller.
 */
package com.evneren.gugu.create.models;

import android.app.Activity;

import com.evneren.gugu.create.BaseHelper;
import com.evneren.gugu.create.controllers.IDrawController;

public class BaseModel extends BaseHelper implements IDrawModel
{
    protected IDrawController _controller;

    public BaseModel(IDrawController $controller)
    {
        _controller = $controller;
    }
    public IDrawController getController()
    {
        return _controller;
    }
    public void setController(IDrawController $controller)
    {
        _controller = $controller;
    }
    public Boolean validate()
    {
        return true;
    }
    public void destroy()
    {
        _controller = null;
    }
    /**
     * Delegates to the controller, so it must run before destroy() clears that reference.
     */
    public Activity getActivity()
    {
        return _controller.getActivity();
    }
}
