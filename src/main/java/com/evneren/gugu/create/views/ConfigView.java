/*
 * BaseView subclass that adds nothing to the controller and event handling it inherits.
 */
package com.evneren.gugu.create.views;

import com.evneren.gugu.create.controllers.IDrawController;

public class ConfigView extends BaseView {
    public ConfigView(IDrawController controller) {
        super(controller);
    }
}
