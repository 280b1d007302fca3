/*
 * BaseView subclass relying entirely on the inherited controller and event handling.
 */
package com.evneren.gugu.create.views;

import com.evneren.gugu.create.controllers.IDrawController;

public class ListView extends BaseView {
    public ListView(IDrawController controller) {
        super(controller);
    }
}
