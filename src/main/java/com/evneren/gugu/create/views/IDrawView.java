/*
 * Contract for draw views: controller, model and activity access, an initialize and destroy
 * lifecycle with matching event setup and removal, and a per-frame update hook.
 */
package com.evneren.gugu.create.views;

import android.app.Activity;

import com.evneren.gugu.create.controllers.IDrawController;
import com.evneren.gugu.create.models.IDrawModel;

public interface IDrawView {
    IDrawModel getModel();
    IDrawController getController();
    void setController(IDrawController controller);
    Activity getActivity();

    void initialize();
    void destroy();
    void setupEvents();
    void removeEvents();

    void onGameManagedUpdate(float secondsElapsed);
}
