/*
 * A view bound to a draw controller that adds nothing to BaseView's behaviour.
 */
package com.evneren.gugu.modules.create.views;

import com.evneren.gugu.modules.create.controllers.IDrawController;

public class BlockListView extends BaseView {
    public BlockListView(IDrawController controller) {
        super(controller);
    }
}
