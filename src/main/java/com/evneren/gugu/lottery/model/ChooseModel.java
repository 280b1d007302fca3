/*
 * Model with no state of its own that only passes its draw controller to the base model.
 */
package com.evneren.gugu.lottery.model;

import com.evneren.gugu.create.controllers.IDrawController;
import com.evneren.gugu.create.models.BaseModel;

public class ChooseModel extends BaseModel {

    // ***** CONSTRUCTORS **************************************************************************************************

    public ChooseModel(IDrawController controller) {
        super(controller);
    }

}
