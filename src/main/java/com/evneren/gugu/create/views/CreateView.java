/*
 * BaseView subclass with no behaviour beyond the controller and event handling it inherits.
 */
package com.evneren.gugu.create.views;

import com.evneren.gugu.create.controllers.IDrawController;

public class CreateView extends BaseView {
    public CreateView(IDrawController controller) {
        super(controller);
    }
}
