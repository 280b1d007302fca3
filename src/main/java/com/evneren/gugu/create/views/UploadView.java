/*
 * BaseView subclass that keeps only the controller and event handling it inherits.
 */
package com.evneren.gugu.create.views;

import com.evneren.gugu.create.controllers.IDrawController;

public class UploadView extends BaseView {
    public UploadView(IDrawController controller) {
        super(controller);
    }
}
