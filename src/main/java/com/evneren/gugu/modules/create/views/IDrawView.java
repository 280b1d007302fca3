/*
 * Contract for drawing views: event setup and removal, the initialize, pause, resume and destroy
 * lifecycle, per-frame updates, and access to the controller, model and activity.
 */
package com.evneren.gugu.modules.create.views;

import android.app.Activity;

import com.evneren.gugu.modules.create.controllers.IDrawController;
import com.evneren.gugu.modules.create.models.IDrawModel;

public interface IDrawView {
    void setupEvents();

    void initialize();

    void destroy();

    void pause();

    void resume(Activity context);

    void removeEvents();

    void onGameManagedUpdate(float pSecondsElapsed);

    IDrawController getController();

    void setController(IDrawController a_controller);

    IDrawModel getModel();

    Activity getActivity();

}
