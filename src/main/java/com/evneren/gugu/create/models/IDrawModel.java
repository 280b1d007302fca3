/*
 * Contract shared by the drawing models: controller access, validation, teardown through destroy,
 * and the Activity they run in.
 */
package com.evneren.gugu.create.models;

import android.app.Activity;

import com.evneren.gugu.create.controllers.IDrawController;

public interface IDrawModel
{
    IDrawController getController();

    void setController(IDrawController $controller);

    Boolean validate();

    void destroy();

    Activity getActivity();
}
