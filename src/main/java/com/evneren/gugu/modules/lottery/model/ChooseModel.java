/*
 * Holds no state of its own and only hands the draw controller to the base model.
 */
package com.evneren.gugu.modules.lottery.model;

import com.evneren.gugu.modules.create.controllers.IDrawController;
import com.evneren.gugu.modules.create.models.BaseModel;

public class ChooseModel extends BaseModel {

	public ChooseModel(IDrawController controller) {
		super(controller);
	}
}
